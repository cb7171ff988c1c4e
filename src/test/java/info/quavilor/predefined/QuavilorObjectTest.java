/*
 * Exercises objects created from the Person, Address, User and access-log classes of the test
 * schema. It covers generated and explicit ids and versions, and rules about when an id or version
 * may be set. It also covers resolving dotted field paths, validating referenced and embedded
 * values, which update operations a field accepts, and how indexes convert to and from JSON. Each
 * test instance builds its own registry and resolves the two test classes once.
 */
package info.quavilor.predefined;

import com.google.gson.JsonParser;
import info.quavilor.TestRegistry;
import info.quavilor.common.error.InvalidTypeValue;
import info.quavilor.common.error.PathExpressionInvalid;
import info.quavilor.common.error.SyntaxError;
import info.quavilor.common.typesystem.Bucket;
import info.quavilor.common.typesystem.ObjectId;
import info.quavilor.common.typesystem.UpdateOperation;
import info.quavilor.common.typesystem.Version;
import info.quavilor.pluggable.types.data.DBClass;
import info.quavilor.pluggable.types.data.OAccessLog;
import info.quavilor.pluggable.types.data.OObject;
import org.junit.jupiter.api.Test;

import static info.quavilor.common.typesystem.UpdateOperation.Operation.*;
import static org.junit.jupiter.api.Assertions.*;

/** Schema-typed objects in memory, field paths, validation, update operations and indexes. */
class QuavilorObjectTest {
    private final TestRegistry registry = new TestRegistry();
    private final DBClass person = registry.schema.getClass(TestRegistry.PERSON);
    private final DBClass address = registry.schema.getClass(TestRegistry.ADDRESS);

    QuavilorObjectTest() throws Exception {
    }

    /**
     * The UpdateOperation constructor itself rejects an operation the field does not allow, before
     * any object is involved.
     */
    private static void unsupported(DBClass cls, String field, UpdateOperation.Operation op) {
        assertThrows(UnsupportedOperationException.class, () -> new UpdateOperation(field, op, cls.getField(field), 1L));
    }

    @Test
    void createsObjects() throws Exception {
        // A no-argument newInstance generates a 36-character id key and a version that reports
        // isNone.
        OObject ann = person.newInstance();
        ann.setValue("name", "Ann");
        ann.setValue("age", 30L);
        assertEquals(36, ann.getId().getKey().length());
        assertTrue(ann.getVersion().isNone());
        assertEquals(30L, (Long) ann.getValue("age"));
        // With an explicit id and version, the path is /db/Person/p1 and the ACL starts with empty
        // read and write parts.
        OObject p1 = person.newInstance(new ObjectId("p1"), new Version(2));
        assertEquals("/db/Person/p1", p1.getAsPath());
        assertEquals(new Version(2), p1.getVersionedRef().getVersion());
        assertEquals("{\"read\":{},\"write\":{}}", p1.getAcl().toJson().toString());
        // The access-log class yields an OAccessLog; after setCache(true), both isCache and
        // getCacheHit report true.
        OAccessLog log = (OAccessLog) registry.schema.getClass(Bucket.ACCESS_LOG).newInstance();
        log.setCache(true);
        assertTrue(log.isCache());
        assertTrue(log.getCacheHit());
    }

    @Test
    void setsIdsAndVersionsOnlyWhereAllowed() throws Exception {
        OObject user = registry.schema.getClass(Bucket.USER).newInstance();
        // A new user's id may be set once: a second call fails with "Id already set." and
        // ObjectId.NEW is refused outright.
        assertTrue(user.getId().isNew());
        user.setId(new ObjectId("u9"));
        assertEquals("/db/User/u9", user.getAsPath());
        assertEquals("Id already set.", assertThrows(IllegalStateException.class,
                () -> user.setId(new ObjectId("u10"))).getMessage());
        assertThrows(IllegalArgumentException.class, () -> user.setId(ObjectId.NEW));
        // The embedded Address class accepts neither a version nor an id.
        OObject home = address.newInstance();
        assertThrows(IllegalStateException.class, () -> home.setVersion(new Version(1)));
        assertThrows(IllegalStateException.class, () -> home.setId(new ObjectId("a")));
    }

    /**
     * Only a fragment of the PathExpressionInvalid message is checked, so the full wording may
     * change.
     */
    private void badPath(String path, String message) {
        assertTrue(assertThrows(PathExpressionInvalid.class, () -> person.find(path)).getMessage().contains(message));
    }

    @Test
    void findsAndValidatesFields() throws Exception {
        // A dotted path resolves to its last field: a field of the embedded home, a list element
        // by index, or a map entry by key.
        assertEquals("street", person.find("home.street").getName());
        assertEquals("tags", person.find("tags.0").getName());
        assertEquals("scores", person.find("scores.math").getName());
        badPath("nope", "doesn't match any field");
        // A list step needs a non-negative integer, and a step after a plain string field does not
        // match.
        badPath("tags.x", "valid index for list access");
        badPath("tags.-1", "positive index");
        badPath("name.x", "doesn't match");
        // validate(class, value): friend accepts a Person instance but not an Address one, and the
        // embedded home refuses a Person.
        assertDoesNotThrow(() -> person.getField("friend").validate(person, person.newInstance()));
        assertThrows(InvalidTypeValue.class, () -> person.getField("friend").validate(address, address.newInstance()));
        assertThrows(InvalidTypeValue.class, () -> person.getField("home").validate(person, person.newInstance()));
    }

    @Test
    void checksUpdateOperations() throws Exception {
        // inc on the integer age keeps the value 1L; inc on a string, and set on _secret or
        // User.username, are refused.
        assertEquals(1L, new UpdateOperation("age", inc, person.getField("age"), 1L).getValue());
        unsupported(person, "name", inc);
        unsupported(person, "_secret", set);
        unsupported(registry.schema.getClass(Bucket.USER), "username", set);
    }

    @Test
    void writesAndReadsIndexes() throws Exception {
        // A unique index on name writes to this exact JSON and reads back equal, while one on pos
        // gets the GEO key type.
        QuavilorIndex index = new QuavilorIndex(person.getField("name"), true);
        assertEquals("{\"unique\":true,\"drop\":false,\"keys\":[{\"name\":\"ASC\"}]}", index.toJson().toString());
        assertEquals(index, QuavilorIndex.fromJson(index.toJson()));
        assertEquals("{\"pos\":\"GEO\"}", new QuavilorIndex(person.getField("pos")).getKeys().get(0).toJson().toString());
        // An index JSON with an empty key list is a syntax error.
        assertThrows(SyntaxError.class, () -> QuavilorIndex.fromJson(
                JsonParser.parseString("{\"unique\":false,\"drop\":false,\"keys\":[]}")));
    }
}
