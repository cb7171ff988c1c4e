/*
 * Checks how schema-typed objects convert to and from JSON, both through the Serializer singleton
 * and through the registry's ConverterService with context arguments. Those arguments control
 * hidden fields and the bucket used for objects that carry no id. Each test gets a new registry in
 * setUp because one test adds a class to the schema. Read errors are unwrapped from the
 * RuntimeException that the converter throws.
 */
package info.quavilor.rest.conversion;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import info.quavilor.TestRegistry;
import info.quavilor.common.error.InvalidTypeValue;
import info.quavilor.common.typesystem.Bucket;
import info.quavilor.common.typesystem.BucketAcl;
import info.quavilor.common.typesystem.ObjectId;
import info.quavilor.common.typesystem.ObjectRef;
import info.quavilor.common.typesystem.Version;
import info.quavilor.pluggable.types.data.OObject;
import info.quavilor.rest.error.BadRequest;
import info.quavilor.rest.service.EntityType;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import java.util.Map;

import static org.junit.jupiter.api.Assertions.*;

/** Schema-typed objects to and from JSON through the Serializer and the ConverterService. */
class SerializerTest {
    private static final EntityType<OObject> OBJECT = new EntityType<>(OObject.class);
    private TestRegistry registry;

    @BeforeEach
    void setUp() throws Exception {
        registry = new TestRegistry();
    }

    /**
     * A Person with id p1 and version 3, filled with the registry's sample values; fill returns
     * the same object.
     */
    private OObject person() throws Exception {
        return registry.fill(registry.schema.getClass(TestRegistry.PERSON).newInstance(new ObjectId("p1"), new Version(3)));
    }

    /**
     * Conversion failures arrive wrapped in a RuntimeException; the cause carries the actual error
     * type.
     */
    private Throwable readError(String json) {
        JsonElement el = JsonParser.parseString(json);
        return assertThrows(RuntimeException.class,
                () -> registry.converters.toObject(new SimpleContext(), JsonElement.class, OBJECT, el)).getCause();
    }

    @Test
    void personRoundTripsThroughSerializer() throws Exception {
        OObject p = person();
        String json = Serializer.getInstance().toJson(OObject.class, p);
        OObject back = Serializer.getInstance().fromJson(OObject.class, json);
        // Dates are written in UTC with a Z suffix; the id and version survive the round trip.
        assertTrue(json.contains("\"born\":\"1990-05-17T00:00:00Z\""));
        assertEquals(p, back);
        assertEquals(ObjectRef.parse("/db/Person/p1"), back.getRef());
        assertEquals(new Version(3), back.getVersion());
    }

    @Test
    void mapKeysOfSimpleTypesRoundTrip() throws Exception {
        // Map keys of integer, double and boolean types are written as JSON object keys and parsed
        // back to their types; for example, 1965L becomes the key "1965".
        Bucket stats = new Bucket("Stats");
        registry.schema.replaceClass(new ClassSpecification(stats, BucketAcl.createDefault(),
                new ClassFieldSpecification("years", Bucket.MAP, Bucket.INTEGER, Bucket.INTEGER),
                new ClassFieldSpecification("rates", Bucket.MAP, Bucket.DOUBLE, Bucket.STRING),
                new ClassFieldSpecification("flags", Bucket.MAP, Bucket.BOOLEAN, Bucket.STRING)));
        OObject o = registry.schema.getClass(stats).newInstance(new ObjectId("s1"), new Version(1));
        o.setValue("years", Map.of(1965L, 1200L));
        o.setValue("rates", Map.of(0.5, "half"));
        o.setValue("flags", Map.of(true, "yes"));
        String json = Serializer.getInstance().toJson(OObject.class, o);
        assertTrue(json.contains("\"years\":{\"1965\":1200}"), json);
        assertEquals(o, Serializer.getInstance().fromJson(OObject.class, json));
    }

    /**
     * _secret is left out unless the hidden_fields argument is true; JSON containing it then fails
     * to read without that argument.
     */
    @Test
    void hiddenFieldsNeedTheArgument() throws Exception {
        OObject p = person();
        JsonObject plain = registry.converters.toRepresentation(new SimpleContext(), OBJECT, JsonElement.class, p)
                .getAsJsonObject();
        assertFalse(plain.has("_secret"));
        assertEquals("Ann", plain.get("name").getAsString());
        SimpleContext hidden = new SimpleContext();
        hidden.setArgument("hidden_fields", true);
        JsonObject full = registry.converters.toRepresentation(hidden, OBJECT, JsonElement.class, p).getAsJsonObject();
        assertEquals("s3", full.get("_secret").getAsString());
        assertInstanceOf(BadRequest.class, readError(full.toString()));
    }

    @Test
    void badInputFails() {
        // An unknown field is a BadRequest, while a friend referencing a User instead of a Person
        // is an InvalidTypeValue.
        assertInstanceOf(BadRequest.class, readError("{\"id\":\"/db/Person/p1\",\"nope\":1}"));
        assertInstanceOf(InvalidTypeValue.class, readError("{\"id\":\"/db/Person/p1\",\"friend\":\"/db/User/5\"}"));
    }

    @Test
    void bucketArgumentGivesNewId() {
        SimpleContext ctx = new SimpleContext();
        ctx.setArgument("bucket", TestRegistry.PERSON);
        OObject o = registry.converters.toObject(ctx, JsonElement.class, OBJECT,
                JsonParser.parseString("{\"name\":\"Bo\",\"age\":\"41\"}"));
        assertEquals(TestRegistry.PERSON, o.getBucket());
        assertEquals(36, o.getId().getAsString().length());
        assertEquals((Object) 41L, o.getValue("age"));
    }
}
