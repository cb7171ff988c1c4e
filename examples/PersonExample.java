/*
 * Builds a schema from the native classes plus a Person class with name and age fields, creates
 * one Person object, and writes it to JSON and back. The steps run in a fixed order. The schema
 * binding comes before the schema is fetched from the module. replaceSchema installs Person before
 * getClass looks it up. The serializer gets the registry's converter service before toJson and
 * fromJson run.
 */
import info.quavilor.common.typesystem.Bucket;
import info.quavilor.common.typesystem.BucketAcl;
import info.quavilor.pluggable.types.data.DBClass;
import info.quavilor.pluggable.types.data.OObject;
import info.quavilor.pluggable.types.data.Schema;
import info.quavilor.predefined.DefaultSchema;
import info.quavilor.rest.conversion.ClassFieldSpecification;
import info.quavilor.rest.conversion.ClassSpecification;
import info.quavilor.rest.conversion.Serializer;
import info.quavilor.util.QuavilorRegistry;

import java.util.List;
import java.util.stream.Collectors;

/**
 * The README's example: a schema with one class of its own, one object of it to JSON and back.
 */
public class PersonExample {
    public static void main(String[] args) throws Exception {
        // An anonymous subclass with no overrides; its module supplies the Schema binding that the
        // next line sets up.
        QuavilorRegistry registry = new QuavilorRegistry() {
        };
        registry.getModule().bind(Schema.class, DefaultSchema.class);
        DefaultSchema schema = (DefaultSchema) registry.getModule().moduleInstance(Schema.class);

        Bucket person = new Bucket("Person");
        // The native classes are turned into specifications and Person is added to the same list,
        // so the replaced schema holds both.
        List<ClassSpecification> specs = DBClass.NATIVE_CLASSES.values().stream()
                .map(DBClass::toSpecification).collect(Collectors.toList());
        specs.add(new ClassSpecification(person, BucketAcl.createDefault(),
                new ClassFieldSpecification("name", Bucket.STRING),
                new ClassFieldSpecification("age", Bucket.INTEGER)));
        schema.replaceSchema(specs);

        OObject ann = schema.getClass(person).newInstance();
        ann.setValue("name", "Ann");
        ann.setValue("age", 30L);

        Serializer serializer = Serializer.getInstance();
        serializer.setConverterService(registry.getConverterService());
        String json = serializer.toJson(OObject.class, ann);
        System.out.println(json);

        // The JSON string is parsed back into a new object, and the printout compares its id with
        // the original's to show the round trip kept it.
        OObject back = serializer.fromJson(OObject.class, json);
        System.out.println("read back: name=" + back.getValue("name") + ", age=" + back.getValue("age")
                + ", same id: " + back.getId().equals(ann.getId()));
    }
}
