/*
 * Drives SchemaBuilder.mutate with schema updates written as JSON and checks the class
 * specifications that come out. Each mutate call starts from the native classes plus a Person
 * class with name and age fields, applies one update or a bulk array, and returns
 * createSpecification's result. fields renders Person's fields as name:type@order, so one string
 * shows names, types and ordering. Incompatible updates must raise SchemaNotCompatible with a
 * message ending in the expected text. A separate test chains mutate and createClass on one
 * builder to show that missing or dropped classes are created anew.
 */
package info.quavilor.common.typesystem;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import info.quavilor.common.error.SchemaNotCompatible;
import info.quavilor.pluggable.types.data.DBClass;
import info.quavilor.predefined.QuavilorSchemaFactory;
import info.quavilor.rest.conversion.ClassFieldSpecification;
import info.quavilor.rest.conversion.ClassSpecification;
import org.junit.jupiter.api.Test;

import java.util.List;
import java.util.stream.Collectors;

import static org.junit.jupiter.api.Assertions.*;

/** Schema migration with schema updates. */
class SchemaUpdateTest {
    /**
     * Builds the JSON of one update on /schema/<bucket>. rest is appended verbatim, so it must
     * start with a comma when it is not empty.
     */
    private static String op(String bucket, String operation, String rest) {
        return "{'bucket':'/schema/" + bucket + "','operation':'" + operation + "'" + rest + "}";
    }

    private static SchemaUpdate update(String text) {
        // Every single quote becomes a double quote, so names and values in these test texts can't
        // contain an apostrophe.
        return SchemaUpdate.fromJson(JsonParser.parseString(text.replace('\'', '"')));
    }

    private static List<ClassSpecification> mutate(String text) throws SchemaNotCompatible {
        // Collectors.toList gives a list that can be appended to, which adding the Person spec
        // needs.
        List<ClassSpecification> specs = DBClass.NATIVE_CLASSES.values().stream()
                .map(DBClass::toSpecification).collect(Collectors.toList());
        specs.add(new ClassSpecification(new Bucket("Person"), BucketAcl.createDefault(),
                new ClassFieldSpecification("name", Bucket.STRING), new ClassFieldSpecification("age", Bucket.INTEGER)));
        SchemaBuilder<?, ?> builder = new SchemaBuilder<>(new QuavilorSchemaFactory());
        // The test reads the result only through createSpecification, called after mutate on the
        // same builder.
        builder.mutate(specs, update(text));
        return builder.createSpecification();
    }

    private static ClassSpecification find(List<ClassSpecification> specs, String name) {
        // Returns null when no class has that name, which the deleteClass check relies on.
        return specs.stream().filter(s -> s.getBucket().getName().equals(name)).findAny().orElse(null);
    }

    private static String fields(String text) throws SchemaNotCompatible {
        return find(mutate(text), "Person").getFields().stream()
                .map(f -> f.getName() + ":" + f.getType().getName() + "@" + f.getOrder())
                .collect(Collectors.joining(","));
    }

    private static void fails(String text, String message) {
        String got = assertThrows(SchemaNotCompatible.class, () -> mutate(text)).getMessage();
        // Only the ending of the message is compared because the start varies, as with "is
        // protected." below. The full message is passed as the failure text.
        assertTrue(got.endsWith(message), got);
    }

    @Test
    void appliesFieldUpdates() throws Exception {
        String email = op("Person", "addField", ",'field':{'name':'email','type':'/db/String'}");
        // The test expects fields in name order, numbered from 0, so email lands between age and
        // name: age@0, email@1, name@2.
        assertEquals("age:Integer@0,email:String@1,name:String@2", fields(email));
        JsonElement json = update(email).toJson();
        assertEquals("/schema/Person", json.getAsJsonObject().get("bucket").getAsString());
        // Serialising, parsing and serialising again must give equal JSON, so toJson and fromJson
        // invert each other for this update.
        assertEquals(json, SchemaUpdate.fromJson(json).toJson());
        assertEquals("age:Integer@0,fullName:String@1", fields(op("Person", "renameField", ",'from':'name','to':'fullName'")));
        assertEquals("age:Double@0,name:String@1", fields(op("Person", "upcastField", ",'name':'age','type':'/db/Double'")));
        // A JSON array is a bulk update. Both additions here are the same kind and apply together,
        // giving age, name, nick and zip in name order.
        assertEquals("age:Integer@0,name:String@1,nick:String@2,zip:Integer@3", fields("["
                + op("Person", "addField", ",'field':{'name':'nick','type':'/db/String'}") + ","
                + op("Person", "addField", ",'field':{'name':'zip','type':'/db/Integer'}") + "]"));
    }

    @Test
    void appliesClassUpdates() throws Exception {
        assertNull(find(mutate(op("Person", "deleteClass", "")), "Person"));
        // An object with class, superClass and fields keys, and no operation key, is read as a
        // whole class definition; here it adds a Car class.
        ClassSpecification car = find(mutate(
                "{'class':'/db/Car','superClass':'/db/Object','fields':{'model':{'type':'/db/String'}}}"), "Car");
        assertEquals("model", car.getFields().get(0).getName());
        BucketAcl acl = find(mutate(op("Person", "updateClassAcl", ",'acl':{'load':{'/db/User/5':'allow'}}")), "Person")
                .getAcl();
        // After the ACL update, Person's load permission holds just the single rule given.
        assertEquals("{\"/db/User/5\":\"allow\"}", acl.getLoadPermission().toJson().toString());
    }

    @Test
    void createsMissingAndDroppedClassesAnew() throws Exception {
        // Starts from native classes without Device and with User reduced to no fields. AddClass
        // must then create Device and give User back its fields, username first.
        List<ClassSpecification> specs = DBClass.NATIVE_CLASSES.values().stream()
                .filter(c -> !c.getBucket().equals(Bucket.DEVICE))
                .map(DBClass::toSpecification).collect(Collectors.toList());
        specs.replaceAll(s -> s.getBucket().equals(Bucket.USER) ? new ClassSpecification(Bucket.USER, s.getAcl()) : s);
        SchemaBuilder<?, ?> builder = new SchemaBuilder<>(new QuavilorSchemaFactory());
        builder.mutate(specs, new SchemaUpdate.AddClass(DBClass.NATIVE_CLASSES.get(Bucket.DEVICE).toSpecification()));
        builder.mutate(specs, new SchemaUpdate.AddClass(DBClass.NATIVE_CLASSES.get(Bucket.USER).toSpecification()));
        Bucket person = new Bucket("Person");
        // Person is created with validation code, dropped, then added again without code. The null
        // check at the end shows that the re-added class does not keep the dropped one's code.
        builder.createClass(specs, new ClassSpecification(person, BucketAcl.createDefault(), "return true;"));
        builder.mutate(specs, new SchemaUpdate.DeleteClass(person));
        builder.mutate(specs, new SchemaUpdate.AddClass(new ClassSpecification(person, BucketAcl.createDefault())));
        List<ClassSpecification> created = builder.createSpecification();
        assertNotNull(find(created, "Device"));
        assertEquals("username", find(created, "User").getFields().get(0).getName());
        assertNull(find(created, "Person").getValidationCode());
    }

    @Test
    void rejectsIncompatibleUpdates() {
        // Adding a field under an existing name but with another type is incompatible.
        fails(op("Person", "addField", ",'field':{'name':'name','type':'/db/Integer'}"), "The field type has been changed.");
        fails(op("logs.AppLog", "addField", ",'field':{'name':'x','type':'/db/String'}"),
                "No fields can be added to log classes.");
        fails(op("User", "renameField", ",'from':'username','to':'login'"), "is protected.");
        fails(op("Person", "renameField", ",'from':'name','to':'age'"), "The field exists already.");
        fails(op("Person", "upcastField", ",'name':'age','type':'/db/Boolean'"), "The field type was changed.");
        fails(op("String", "deleteClass", ""), "can't be dropped.");
        // A class definition naming an existing class must keep its parent and its embedded flag.
        fails("{'class':'/db/Person','superClass':'/db/User','fields':{}}", "The parent class has been changed.");
        fails("{'class':'/db/Object','embedded':true,'fields':{}}", "The class embedded flag has been changed.");
        fails(op("logs.AccessLog", "updateClassAcl", ",'acl':{'update':{'/db/User/5':'allow'}}"),
                "Update permissions can't be changed.");
        // A bulk array may hold only one kind of update, so deleteField mixed with renameField
        // fails.
        fails("[" + op("Person", "deleteField", ",'name':'age'") + "," + op("Person", "renameField", ",'from':'name','to':'n'")
                + "]", "Only the same type of schema update can be bulked.");
        // Updating a class that is not in the schema fails.
        fails(op("Car", "deleteField", ",'name':'x'"), "Does not exists.");
        // An unknown operation name fails as soon as the JSON is read, with
        // IllegalArgumentException rather than SchemaNotCompatible.
        assertThrows(IllegalArgumentException.class, () -> update(op("Person", "explode", "")));
    }
}
