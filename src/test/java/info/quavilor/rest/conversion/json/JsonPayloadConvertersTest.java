/*
 * Checks how transaction commit infos, single update operations and partial updates convert to and
 * from JSON through the registry's converters. setUp sets the bucket argument to Person so that
 * paths in operations resolve against Person's fields. The read and write helpers wrap a class in
 * an EntityType and convert between it and parsed or printed JSON.
 */
package info.quavilor.rest.conversion.json;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import info.quavilor.TestRegistry;
import info.quavilor.common.error.PathExpressionInvalid;
import info.quavilor.common.typesystem.ObjectId;
import info.quavilor.common.typesystem.ObjectRef;
import info.quavilor.common.typesystem.PartialUpdate;
import info.quavilor.common.typesystem.TransactionCommitInfo;
import info.quavilor.common.typesystem.UpdateOperation;
import info.quavilor.common.typesystem.Version;
import info.quavilor.pluggable.types.data.OObject;
import info.quavilor.rest.conversion.SimpleContext;
import info.quavilor.rest.service.EntityType;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/** Transaction commit infos, update operations and partial updates to and from JSON. */
class JsonPayloadConvertersTest {
    private TestRegistry registry;
    private SimpleContext ctx;

    /**
     * Each test gets a new registry and a context whose bucket argument is Person.
     */
    @BeforeEach
    void setUp() throws Exception {
        registry = new TestRegistry();
        ctx = new SimpleContext();
        ctx.setArgument("bucket", TestRegistry.PERSON);
    }

    private <T> T read(Class<T> cls, String json) {
        return registry.converters.toObject(ctx, JsonElement.class, new EntityType<>(cls), JsonParser.parseString(json));
    }

    private <T> String write(Class<T> cls, T value) {
        return registry.converters.toRepresentation(ctx, new EntityType<>(cls), JsonElement.class, value).toString();
    }

    @Test
    void commitInfoRoundTrips() throws Exception {
        // Read set p1 at version 3, write set with object p3, null partial updates, and delete set
        // p2 with any version.
        OObject p3 = registry.schema.getClass(TestRegistry.PERSON).newInstance(new ObjectId("p3"), new Version(1));
        p3.setValue("name", "Cy");
        TransactionCommitInfo info = new TransactionCommitInfo(List.of(ObjectRef.parse("/db/Person/p1", new Version(3))),
                List.of(p3), null, List.of(ObjectRef.parse("/db/Person/p2", Version.ANY)));
        String json = write(TransactionCommitInfo.class, info);
        // Read-set entries are written as objects mapping the path to the version as a string.
        assertTrue(json.contains("\"readSet\":[{\"/db/Person/p1\":\"3\"}]"));
        TransactionCommitInfo back = read(TransactionCommitInfo.class, json);
        assertEquals(info.getReadSet(), back.getReadSet());
        assertEquals(new Version(3), back.getReadSet().get(0).getVersion());
        assertEquals(Version.ANY, back.getDeleteSet().get(0).getVersion());
        assertEquals(info.getWriteSet(), back.getWriteSet());
        // Null partial updates come back as an empty list.
        assertEquals(List.of(), back.getPartialUpdates());
    }

    @Test
    void updateOperationsRoundTrip() {
        // The inc value 1 is read as a Long and written back to the identical JSON.
        String inc = "{\"path\":\"age\",\"op\":\"inc\",\"value\":1}";
        UpdateOperation op = read(UpdateOperation.class, inc);
        assertEquals(UpdateOperation.Operation.inc, op.getOperation());
        assertEquals((Object) 1L, op.getValue());
        assertEquals(inc, write(UpdateOperation.class, op));
        // A single push value "x" is read as the list ["x"] and written back as an array, so the
        // output differs from the input.
        UpdateOperation push = read(UpdateOperation.class, "{\"path\":\"tags\",\"op\":\"push\",\"value\":\"x\"}");
        assertEquals(List.of("x"), push.getValue());
        assertEquals("{\"path\":\"tags\",\"op\":\"push\",\"value\":[\"x\"]}", write(UpdateOperation.class, push));
    }

    @Test
    void partialUpdateRoundTrips() {
        // With no bucket argument, the ref in the JSON picks the class, and home.street resolves
        // to the street field of the embedded address.
        ctx.setArgument("bucket", null);
        String json = "{\"ref\":\"/db/Person/p1\",\"operations\":[{\"path\":\"home.street\",\"op\":\"set\",\"value\":\"Elm\"}]}";
        PartialUpdate update = read(PartialUpdate.class, json);
        assertEquals(ObjectRef.parse("/db/Person/p1"), update.getRef());
        assertEquals("street", update.getUpdateOperations().get(0).getField().getName());
        assertEquals(json, write(PartialUpdate.class, update));
    }

    @Test
    void badOperationsFail() {
        // An unknown path gives a wrapped PathExpressionInvalid, an unknown op name gives
        // IllegalArgumentException, and inc on a string field is refused.
        RuntimeException e = assertThrows(RuntimeException.class,
                () -> read(UpdateOperation.class, "{\"path\":\"nope\",\"op\":\"set\",\"value\":1}"));
        assertInstanceOf(PathExpressionInvalid.class, e.getCause());
        assertThrows(IllegalArgumentException.class, () -> read(UpdateOperation.class, "{\"path\":\"age\",\"op\":\"jump\"}"));
        assertThrows(UnsupportedOperationException.class,
                () -> read(UpdateOperation.class, "{\"path\":\"name\",\"op\":\"inc\",\"value\":1}"));
    }
}
