/*
 * Checks how references and related value types are parsed, printed and validated. It covers
 * object refs built from paths or fresh ids, file refs chosen by path, version headers and
 * wildcards, and code keys that join a bucket and a script type. It also checks the
 * IllegalArgumentException messages for malformed input. The tests share only the Person bucket
 * and build every other value themselves, so they need no order.
 */
package info.quavilor.common.typesystem;

import com.google.gson.JsonNull;
import com.google.gson.JsonPrimitive;
import info.quavilor.files.FileRef;
import info.quavilor.pluggable.types.data.Ref;
import info.quavilor.pluggable.types.data.VersionedRef;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

import java.util.List;
import java.util.Set;

import static org.junit.jupiter.api.Assertions.*;

/** Buckets, object and file refs, ids, versions and code keys. */
class RefsTest {
    private static final Bucket PERSON = new Bucket("Person");

    @Test
    void parsesAndPrintsRefs() {
        // A percent-encoded id is decoded on parse, so the key holds a real space, while getAsPath
        // writes it back with a plus sign. The round trip below shows that both forms name the
        // same object.
        ObjectRef ref = ObjectRef.parse("/db/Person/a%20b");
        assertEquals("a b", ref.getId().getKey());
        assertEquals("/db/Person/a+b", ref.getAsPath());
        assertTrue(ref.same(ObjectRef.parse(ref.getAsPath())));
        // A transaction view path is reduced to its plain /db form, so refs seen inside and
        // outside a transaction print alike.
        assertEquals("/db/Person/x", ObjectRef.parse("/transaction/t1/dbview/Person/x").getAsPath());
        // A ref created for the Person bucket gets a generated key 36 characters long.
        assertEquals(36, ObjectRef.create(PERSON).getId().getKey().length());
        ObjectRef newUser = ObjectRef.create(Bucket.USER);
        // For the User bucket the test expects an id still marked as new instead. Such a ref is
        // neither equal to the anonymous ref nor merged with it in a set, and it prints with a
        // (new) suffix and no key.
        assertTrue(newUser.getId().isNew());
        assertNotEquals(newUser, ObjectRef.ANONYMOUS);
        assertEquals(2, Set.of(newUser, ObjectRef.ANONYMOUS).size());
        assertEquals("ObjectRef: /db/User (new)", newUser.toString());
        // VersionedRef.parse picks the subtype from the path, so a /file path yields a FileRef
        // that carries the given version.
        VersionedRef file = VersionedRef.parse("/file/img/a.png", new Version(3));
        assertInstanceOf(FileRef.class, file);
        assertEquals("3", file.getVersion().getAsString());
        assertEquals("/file/img/a.png", file.getAsPath());
    }

    @Test
    void comparesVersions() {
        Version three = Version.parse("\"3\"");
        assertEquals("\"3\"", three.getAsHeader());
        assertEquals(three, Version.parse(three.getAsHeader()));
        assertEquals(three, Version.fromJson(new JsonPrimitive(3)));
        assertSame(Version.ANY, Version.parse("*"));
        assertSame(Version.NONE, Version.fromJson(JsonNull.INSTANCE));
        assertNull(Version.NONE.getAsHeader());
        assertTrue(Version.ANY.eq(three));
        assertTrue(three.eq(Version.ANY));
        assertFalse(Version.NONE.eq(three));
    }

    @Test
    void readsCodeKeysAndReservedIds() {
        String key = CodeType.UPDATE.getCodeKey(PERSON);
        assertEquals("/code/Person/update", key);
        assertEquals(PERSON, CodeType.getBucketOfKey(key));
        assertEquals(CodeType.UPDATE, CodeType.getScriptTypeOfKey(key));
        // Reserved ids depend on the bucket: key 5 is reserved in User but not in Person, and a
        // different numeric User key is not reserved.
        assertTrue(ObjectRef.isReserved(ObjectRef.parse("/db/User/5")));
        assertFalse(ObjectRef.isReserved(ObjectRef.parse("/db/User/15")));
        assertFalse(ObjectRef.isReserved(ObjectRef.parse("/db/Person/5")));
    }

    /**
     * Runs the call, requires an IllegalArgumentException and returns its message so callers can
     * check the wording. Callers that drop the result only check that the exception type is
     * thrown.
     */
    private static String iae(Executable call) {
        return assertThrows(IllegalArgumentException.class, call).getMessage();
    }

    @Test
    void rejectsBadNamesRefsAndIds() {
        assertTrue(iae(() -> new Bucket("1abc")).contains("invalid characters"));
        assertEquals("The bucket name is empty.", iae(() -> Bucket.parse("")));
        assertEquals("The objectId is invalid.", iae(() -> ObjectRef.parse("/foo/Person/x")));
        assertTrue(iae(() -> Ref.parse("/x/y")).endsWith("is not valid."));
        assertEquals("The FileID is invalid.", iae(() -> FileRef.parse("/db/img/a.png")));
        iae(() -> new ObjectId(""));
        iae(() -> new ObjectId(-1));
        // The NEW id has no string form yet, so asking for one is a state error, not an argument
        // error.
        assertThrows(IllegalStateException.class, ObjectId.NEW::getAsString);
        // Building a ref from an empty version list is refused with its own message.
        assertEquals("No version is provided.", iae(() -> ObjectRef.of(PERSON, new ObjectId("x"), List.of())));
        iae(() -> CodeType.of("foo"));
        iae(() -> CodeType.getBucketOfKey("nokey"));
    }
}
