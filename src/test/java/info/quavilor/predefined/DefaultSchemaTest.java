/*
 * Checks that the DefaultSchema built by TestRegistry lays out class fields in a fixed order,
 * rejects incompatible class specifications, supports replacing and deleting single classes, and
 * fails on unknown buckets or before initialization. The constructor takes the schema from a new
 * TestRegistry, so JUnit's per-method test instances each start from the same schema. The replace
 * helper feeds the registry's specifications plus one extra into replaceSchema. The wrapped and
 * direct helpers tell apart a SchemaNotCompatible thrown as the cause of a RuntimeException from
 * one thrown by itself.
 */
package info.quavilor.predefined;

import info.quavilor.TestRegistry;
import info.quavilor.common.error.BucketNotFound;
import info.quavilor.common.error.SchemaNotCompatible;
import info.quavilor.common.typesystem.Bucket;
import info.quavilor.pluggable.types.data.DBClass;
import info.quavilor.pluggable.types.data.DBType;
import info.quavilor.pluggable.types.data.Schema;
import info.quavilor.rest.conversion.ClassFieldSpecification;
import info.quavilor.rest.conversion.ClassSpecification;
import info.quavilor.util.QuavilorRegistry;
import org.junit.jupiter.api.Test;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import static info.quavilor.TestRegistry.ADDRESS;
import static info.quavilor.TestRegistry.PERSON;
import static org.junit.jupiter.api.Assertions.*;

/** Building a DefaultSchema from class specifications. */
class DefaultSchemaTest {
    /**
     * Bucket that none of the registry specifications declare; each rejected or added test class
     * uses it as its name.
     */
    private static final Bucket BAD = new Bucket("Bad");
    private final DefaultSchema schema;

    DefaultSchemaTest() throws Exception {
        schema = new TestRegistry().schema;
    }

    /**
     * Replaces the whole schema, so the extra spec is checked against the standard classes such as
     * Person and Address; relies on specs() returning a list that accepts add.
     */
    private void replace(ClassSpecification spec) throws SchemaNotCompatible {
        List<ClassSpecification> specs = TestRegistry.specs();
        specs.add(spec);
        schema.replaceSchema(specs);
    }

    /**
     * Field-level failures surface inside an unchecked exception; this unwraps the cause, requires
     * it to be SchemaNotCompatible and returns its message.
     */
    private String wrapped(ClassSpecification spec) {
        Throwable cause = assertThrows(RuntimeException.class, () -> replace(spec)).getCause();
        return assertInstanceOf(SchemaNotCompatible.class, cause).getMessage();
    }

    /**
     * Type-resolution and inheritance failures are thrown as SchemaNotCompatible directly, with no
     * wrapping.
     */
    private String direct(ClassSpecification spec) {
        return assertThrows(SchemaNotCompatible.class, () -> replace(spec)).getMessage();
    }

    /**
     * A specification for the Bad bucket, with null as its second argument and the given fields.
     */
    private static ClassSpecification bad(ClassFieldSpecification... fields) {
        return new ClassSpecification(BAD, null, fields);
    }

    @Test
    void buildsPersonWithOrderedFields() throws Exception {
        // Rendering each field as name@position checks both order and index: id, version, acl and
        // writeSet take 0 to 3, then Person's own fields follow from 4 in character order, with
        // "_secret" sorting before the lowercase names.
        List<String> names = schema.getClass(PERSON).getAllFields().stream()
                .map(f -> f.getName() + "@" + ((QuavilorClassField) f).getPosition()).collect(Collectors.toList());
        assertEquals(List.of("id@0", "version@1", "acl@2", "writeSet@3", "_secret@4", "age@5", "born@6",
                "friend@7", "home@8", "name@9", "pos@10", "scores@11", "tags@12"), names);
        // The schema's keys must be exactly the native types, the native classes and the two test
        // classes, with nothing extra.
        Set<Bucket> keys = new HashSet<>(DBType.NATIVE_TYPES.keySet());
        keys.addAll(DBClass.NATIVE_CLASSES.keySet());
        keys.addAll(List.of(ADDRESS, PERSON));
        assertEquals(keys, schema.getSchemas().keySet());
        assertTrue(schema.getClass(ADDRESS).isEmbedded());
    }

    @Test
    void rejectsIncompatibleSpecifications() throws Exception {
        // Messages take the form "Bucket: reason" or "Bucket.field: reason"; invalid field names
        // and duplicates arrive wrapped, the later cases directly.
        assertEquals("Bad: The field contains invalid characters.",
                wrapped(bad(new ClassFieldSpecification("bad-name", Bucket.STRING))));
        assertEquals("Bad.x: The field exists already.", wrapped(bad(
                new ClassFieldSpecification("x", Bucket.STRING), new ClassFieldSpecification("x", Bucket.INTEGER))));
        assertEquals("Nope: Does not exists.", direct(bad(new ClassFieldSpecification("x", new Bucket("Nope")))));
        assertEquals("Bad: The provided generic arguments aren't compatible with the field type.",
                direct(bad(new ClassFieldSpecification("x", Bucket.LIST))));
        // id is already present among the inherited fields (position 0 above), so Bad may not
        // declare it again.
        assertEquals("Bad.id: One of the class parents declares already a field with the given name.",
                direct(bad(new ClassFieldSpecification("id", Bucket.STRING))));
        // A specification whose own bucket is the native String bucket is rejected, and the
        // message names String.
        assertEquals("String: Native types are not allowed as super schema.",
                direct(new ClassSpecification(Bucket.STRING, BAD, null)));
        // After every rejection Person is still present and Bad was never added.
        assertTrue(schema.contains(PERSON));
        assertFalse(schema.contains(BAD));
    }

    @Test
    void replacesAndDeletesClasses() throws Exception {
        // Person's fields drop to 5, the four inherited ones plus nick, so replacing a class
        // discards its previously declared fields.
        schema.replaceClass(new ClassSpecification(PERSON, null, new ClassFieldSpecification("nick", Bucket.STRING)));
        assertEquals(5, schema.getClass(PERSON).getAllFields().size());
        // Adds Bad with a field typed as the embedded Address class; the field's type resolves
        // back to the Address bucket.
        schema.replaceClass(bad(new ClassFieldSpecification("home", ADDRESS)));
        assertEquals(ADDRESS, schema.getClass(BAD).getField("home").getType().getBucket());
        // Deleting Address, now the type of Bad.home, is refused, while deleting Person succeeds.
        assertThrows(SchemaNotCompatible.class, () -> schema.deleteClass(ADDRESS));
        schema.deleteClass(PERSON);
        assertFalse(schema.contains(PERSON));
    }

    @Test
    void unknownBucketAndUninitializedSchemaFail() {
        // An unknown bucket and a native type both raise BucketNotFound; getClass does not return
        // native types such as String.
        assertThrows(BucketNotFound.class, () -> schema.get(BAD));
        assertThrows(BucketNotFound.class, () -> schema.getClass(Bucket.STRING));
        // An empty anonymous registry binds Schema to DefaultSchema; an instance taken from the
        // module before any schema is loaded throws on lookup.
        QuavilorRegistry reg = new QuavilorRegistry() {
        };
        reg.getModule().bind(Schema.class, DefaultSchema.class);
        Schema empty = reg.getModule().moduleInstance(Schema.class);
        assertEquals("The schema is not initialized.",
                assertThrows(IllegalStateException.class, () -> empty.get(PERSON)).getMessage());
    }
}
