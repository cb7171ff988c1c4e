/*
 * Checks that walking an object with ObjectReader into an ObjectBuilder rebuilds an equal object,
 * and how the builder converts single text, JSON or hash values into field values. The rebuild
 * helper drives a whole object through the reader. The read helper hands the builder a single
 * entry, where Type is a callback given the value visitor, and returns the stored field value.
 */
package info.quavilor.rest.conversion;

import com.google.gson.JsonObject;
import info.quavilor.TestRegistry;
import info.quavilor.common.typesystem.GeoPoint;
import info.quavilor.common.typesystem.ObjectAcl;
import info.quavilor.common.typesystem.ObjectId;
import info.quavilor.common.typesystem.ObjectRef;
import info.quavilor.common.typesystem.UserInfo;
import info.quavilor.common.typesystem.Version;
import info.quavilor.pluggable.types.data.DBClass;
import info.quavilor.pluggable.types.data.DBClassField;
import info.quavilor.pluggable.types.data.OObject;
import org.junit.jupiter.api.Test;

import java.time.LocalDateTime;
import java.time.format.DateTimeParseException;
import java.util.Set;

import static org.junit.jupiter.api.Assertions.*;

/** Walking an object with ObjectReader and rebuilding it with ObjectBuilder. */
class ObjectReaderTest {
    private final TestRegistry registry = new TestRegistry();
    private final DBClass person = registry.schema.getClass(TestRegistry.PERSON);

    ObjectReaderTest() throws Exception {
    }

    private OObject rebuild(OObject p) {
        ObjectBuilder builder = new ObjectBuilder(person);
        new ObjectReader(p).accept(builder);
        return builder.build();
    }

    /**
     * Builds an object holding only the given field, so the result shows how the builder converted
     * the visited value.
     */
    private Object read(String field, Type value) {
        ObjectBuilder builder = new ObjectBuilder(person);
        builder.visitEntry(field, value);
        return builder.build().getValue(field);
    }

    @Test
    void rebuildsAnEqualObject() throws Exception {
        // A versioned ref, an ACL for user 5 and a write set make sure the system fields are
        // compared, not only the data fields.
        ObjectAcl acl = ObjectAcl.createMe(new UserInfo(new ObjectId(5)));
        OObject p = person.newInstance(ObjectRef.parse("/db/Person/p1", new Version(3)), acl);
        registry.fill(p);
        p.setWriteSet(Set.of(ObjectRef.parse("/db/Person/p2")));
        OObject q = rebuild(p);
        // Per-field checks come first so a failure names the field, before whole-object equality
        // is checked.
        for (DBClassField f : person.getAllFields()) {
            assertEquals((Object) p.getValue(f), q.getValue(f), f.getName());
        }
        assertEquals(p, q);
        assertEquals(p.getAcl(), q.getAcl());
        // An instance with no values set must rebuild equal as well.
        OObject empty = person.newInstance();
        assertEquals(empty, rebuild(empty));
    }

    @Test
    void readsTextValues() {
        // The text "41" becomes the Long 41 for an integer field.
        assertEquals(41L, read("age", t -> t.visitString("41")));
        // Offsets are converted to UTC: 03:04:05+01:00 becomes 02:04:05. A date alone gives
        // midnight, and a time alone gives year 0, January 1.
        assertEquals(LocalDateTime.of(2020, 1, 2, 2, 4, 5), read("born", t -> t.visitString("2020-01-02T03:04:05+01:00")));
        assertEquals(LocalDateTime.of(1990, 5, 17, 0, 0), read("born", t -> t.visitString("1990-05-17")));
        assertEquals(LocalDateTime.of(0, 1, 1, 12, 30), read("born", t -> t.visitString("12:30:00Z")));
        assertEquals(ObjectRef.parse("/db/Person/p2"), read("friend", t -> t.visitString("/db/Person/p2")));
        JsonObject geo = new JsonObject();
        geo.addProperty("latitude", 52.5);
        geo.addProperty("longitude", 13.4);
        // A geo field reads a JSON object with latitude and longitude.
        assertEquals(new GeoPoint(52.5, 13.4), read("pos", t -> t.visitJsonObject(geo)));
        // A string field refuses a hash value; unparseable date text raises DateTimeParseException
        // with two suppressed exceptions.
        assertEquals("Hash value is not expected.", assertThrows(IllegalArgumentException.class,
                () -> read("name", t -> t.visitHash(v -> { }))).getMessage());
        assertEquals(2, assertThrows(DateTimeParseException.class,
                () -> read("born", t -> t.visitString("nope"))).getSuppressed().length);
    }
}
