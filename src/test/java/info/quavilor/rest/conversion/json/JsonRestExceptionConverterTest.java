/*
 * Converts REST exceptions to JSON through the converter service and back again, then checks both
 * the JSON fields and the exception class that comes back. Every test uses the two helpers, which
 * share one ConverterService built from a fresh TestRegistry and the same declared RestException
 * type. JUnit's default lifecycle makes a new instance for each test. The debug flag set on the
 * service therefore stays within one test. The debug test switches it off again before its last
 * check.
 */
package info.quavilor.rest.conversion.json;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import info.quavilor.TestRegistry;
import info.quavilor.common.error.BucketNotFound;
import info.quavilor.common.error.RemoteException;
import info.quavilor.common.error.SyntaxError;
import info.quavilor.rest.conversion.ConverterService;
import info.quavilor.rest.conversion.SimpleContext;
import info.quavilor.rest.error.BadRequest;
import info.quavilor.rest.error.RestException;
import info.quavilor.rest.service.EntityType;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

/** REST errors to JSON and back. */
class JsonRestExceptionConverterTest {
    /**
     * The declared type is RestException in both directions, so toObject must choose the concrete
     * subclass from the JSON alone.
     */
    private static final EntityType<RestException> TYPE = new EntityType<>(RestException.class);
    private final ConverterService cs = new TestRegistry().converters;

    JsonRestExceptionConverterTest() throws Exception {
    }

    private JsonObject toJson(RestException e) {
        // getAsJsonObject throws if the converter produces anything other than a JSON object.
        return cs.toRepresentation(new SimpleContext(), TYPE, JsonElement.class, e).getAsJsonObject();
    }

    private RestException fromJson(JsonElement json) {
        return cs.toObject(new SimpleContext(), JsonElement.class, TYPE, json);
    }

    @Test
    void bucketNotFoundRoundTrips() {
        JsonObject json = toJson(new BucketNotFound(TestRegistry.PERSON));
        // The expected value is parsed into a tree and compared as a tree, so key order in the
        // output does not matter. The bucket field holds the path "/db/" followed by the bucket
        // name.
        assertEquals(JsonParser.parseString("{\"message\":\"The bucket Person is not found.\",\"status\":461,"
                + "\"reason\":\"Bucket Not Found\",\"bucket\":\"/db/Person\"}"), json);
        // Debug is off, so the JSON has no className, yet BucketNotFound still comes back with its
        // status 461.
        RestException back = fromJson(json);
        assertInstanceOf(BucketNotFound.class, back);
        assertEquals("The bucket Person is not found.", back.getMessage());
        assertEquals(461, back.getStatusCode());
    }

    @Test
    void debugAddsClassStackAndCause() {
        // The cause is a plain Java exception, not a RestException.
        SyntaxError e = new SyntaxError("bad", new IllegalStateException("inner"));
        cs.setDebugEnabled(true);
        JsonObject json = toJson(e);
        assertEquals(SyntaxError.class.getName(), json.get("className").getAsString());
        // The JSON stack trace holds one entry for each frame of the original exception.
        assertEquals(e.getStackTrace().length, json.getAsJsonArray("stackTrace").size());
        assertEquals("inner", json.getAsJsonObject("cause").get("message").getAsString());
        RestException back = fromJson(json);
        assertInstanceOf(SyntaxError.class, back);
        assertEquals(e.getStackTrace()[0].getMethodName(), back.getStackTrace()[0].getMethodName());
        // The cause does not come back as IllegalStateException. It comes back as a
        // RemoteException that keeps the original class name and message.
        RemoteException cause = assertInstanceOf(RemoteException.class, back.getCause());
        assertEquals("java.lang.IllegalStateException", cause.getClassName());
        assertEquals("inner", cause.getMessage());
        // initCause returns Throwable, which is why the next line casts. This checks that a cause
        // also survives for a subclass that is built from a bucket.
        Throwable notFound = new BucketNotFound(TestRegistry.PERSON).initCause(new IllegalStateException("inner"));
        RestException backNotFound = fromJson(toJson((RestException) notFound));
        assertInstanceOf(RemoteException.class, assertInstanceOf(BucketNotFound.class, backNotFound).getCause());
        // Turning debug off again is what lets the next assertion check that className is left
        // out.
        cs.setDebugEnabled(false);
        assertFalse(toJson(e).has("className"));
    }

    @Test
    void unregisteredReasonsGivePlainExceptions() {
        // "Not Found" is not matched to any subclass, so the result is a plain RestException that
        // keeps its status and message.
        RestException plain = fromJson(JsonParser.parseString("{\"status\":404,\"reason\":\"Not Found\",\"message\":\"x\"}"));
        assertEquals(RestException.class, plain.getClass());
        assertEquals(404, plain.getStatusCode());
        assertEquals("x", plain.getMessage());
        assertEquals("Not Found", toJson(plain).get("reason").getAsString());
        // With no reason and a null message, the result is still a plain RestException, and its
        // message is null.
        RestException noReason = fromJson(JsonParser.parseString("{\"status\":409,\"message\":null}"));
        assertEquals(RestException.class, noReason.getClass());
        assertEquals(409, noReason.getStatusCode());
        assertNull(noReason.getMessage());
        assertInstanceOf(BadRequest.class, fromJson(toJson(new BadRequest("oops"))));
    }
}
