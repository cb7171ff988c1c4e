/*
 * Checks the Swagger document the converter service writes for a Spec made of one MethodGroup of
 * RestMethods. The method helper gives every RestMethod the same description lines and Accept
 * header, so only the action, path, result codes and entity types change. The convert helper wraps
 * the methods in a Spec and converts it through a fresh TestRegistry. The tests then look up the
 * output by path template and lower-case HTTP verb.
 */
package info.quavilor.rest.conversion.json;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import info.quavilor.TestRegistry;
import info.quavilor.rest.conversion.Context;
import info.quavilor.rest.conversion.ConverterService;
import info.quavilor.rest.conversion.SimpleContext;
import info.quavilor.rest.service.EntityType;
import info.quavilor.rest.service.HeaderElement;
import info.quavilor.rest.service.MethodGroup;
import info.quavilor.rest.service.PathElement;
import info.quavilor.rest.service.RestMethod;
import info.quavilor.rest.service.Spec;
import org.junit.jupiter.api.Test;

import java.util.List;
import java.util.Map;

import static info.quavilor.rest.service.PathElement.Type.*;
import static org.junit.jupiter.api.Assertions.*;

/** A Swagger 2.0 document for a REST spec. */
class JsonSpecConverterTest {
    /**
     * A literal path segment: it appears as text in the path key and adds no parameter.
     */
    private static final PathElement DB = new PathElement(PATH, "db", null, String.class, null, false);
    /**
     * A variable segment: it becomes "{bucket}" in the path key and a required path parameter
     * described as "b".
     */
    private static final PathElement BUCKET = new PathElement(VARIABLE, "bucket", "b", String.class, null, false);

    private static RestMethod method(String action, List<PathElement> path, Map<Integer, String> results,
                                     EntityType<?> request, EntityType<?> response) {
        // The operationId comes from the action, so "GET" gives "getIt". The two description lines
        // are joined with a newline after each one, giving "x\ny\n".
        return new RestMethod(action, action.toLowerCase() + "It", "d", new String[]{"x", "y"}, path, results,
                Map.of("Accept", new HeaderElement("Accept", "h", String.class)), request, response);
    }

    private static JsonObject convert(Context ctx, RestMethod... methods) throws Exception {
        ConverterService cs = new TestRegistry().converters;
        // The group's name "Objects" becomes the first tag of the document.
        Spec spec = new Spec(List.of(new MethodGroup("Objects", "All objects", List.of(methods))));
        return cs.toRepresentation(ctx, new EntityType<>(Spec.class), JsonElement.class, spec).getAsJsonObject();
    }

    @Test
    void specBecomesSwagger() throws Exception {
        // This query element leaves the path key unchanged. It is written as a non-required query
        // parameter, and its default stays the string "10".
        PathElement limit = new PathElement(QUERY, "limit", "l", Integer.class, "10", true);
        Context ctx = new SimpleContext();
        // The basePath comes from the context. The second test gives none, and there "/" is
        // written.
        ctx.setArgument("basePath", "/v1");
        JsonObject doc = convert(ctx, method("GET", List.of(DB, BUCKET, limit), Map.of(200, "OK", 404, "NF"),
                null, new EntityType<>(List.class, String.class)));
        assertEquals("/v1", doc.get("basePath").getAsString());
        assertEquals("Objects", doc.getAsJsonArray("tags").get(0).getAsJsonObject().get("name").getAsString());
        // The security section is fixed: one requirement with an empty scope list, backed by an
        // apiKey definition.
        assertEquals(JsonParser.parseString("[{\"baqend_token\":[]}]"), doc.get("security"));
        assertEquals("apiKey", doc.getAsJsonObject("securityDefinitions").getAsJsonObject("baqend_token")
                .get("type").getAsString());
        JsonObject get = doc.getAsJsonObject("paths").getAsJsonObject("/db/{bucket}").getAsJsonObject("get");
        assertEquals("getIt", get.get("operationId").getAsString());
        assertEquals("x\ny\n", get.get("description").getAsString());
        // Only 200 gets a schema here, and for a List of String that schema is {"type":"string"}.
        // The 404 entry has just its description.
        assertEquals(JsonParser.parseString("{\"200\":{\"description\":\"OK\",\"schema\":{\"type\":\"string\"}},"
                + "\"404\":{\"description\":\"NF\"}}"), get.get("responses"));
        // Parameters are listed as path, then query, then header. Integer becomes "integer" and
        // String becomes "string", and the header is written as not required.
        assertEquals(JsonParser.parseString("[{\"in\":\"path\",\"required\":true,\"name\":\"bucket\","
                + "\"description\":\"b\",\"type\":\"string\"},{\"in\":\"query\",\"required\":false,\"name\":\"limit\","
                + "\"description\":\"l\",\"type\":\"integer\",\"default\":\"10\"},{\"in\":\"header\",\"name\":\"Accept\","
                + "\"description\":\"h\",\"type\":\"string\",\"required\":false}]"), get.get("parameters"));
    }

    @Test
    void methodsShareAPathAndMatrixAndBodyBranches() throws Exception {
        // A matrix element: it is joined to the segment before it as ";v={v}" and written as a
        // required integer path parameter.
        PathElement matrix = new PathElement(MATRIX, "v", null, Integer.class, null, true);
        // GET and POST share one path and so end up as two verbs under a single key. PUT has a
        // different path.
        JsonObject doc = convert(new SimpleContext(),
                method("GET", List.of(DB, BUCKET), Map.of(200, "OK"), null, null),
                method("POST", List.of(DB, BUCKET), Map.of(201, "C", 204, "E"),
                        new EntityType<>(String.class), new EntityType<>(String.class)),
                method("PUT", List.of(DB, matrix), Map.of(200, "OK"), null, null));
        assertEquals("/", doc.get("basePath").getAsString());
        JsonObject paths = doc.getAsJsonObject("paths");
        // There are two path keys for the three methods.
        assertEquals(2, paths.size());
        JsonObject path = paths.getAsJsonObject("/db/{bucket}");
        // A GET with no response entity gets no schema, even for 200.
        assertFalse(path.getAsJsonObject("get").getAsJsonObject("responses").getAsJsonObject("200").has("schema"));
        JsonObject post = path.getAsJsonObject("post");
        // With a response entity, 201 gets a schema but 204 does not.
        assertTrue(post.getAsJsonObject("responses").getAsJsonObject("201").has("schema"));
        assertFalse(post.getAsJsonObject("responses").getAsJsonObject("204").has("schema"));
        JsonArray params = post.getAsJsonArray("parameters");
        // The request entity becomes a required body parameter, placed last after the path and
        // header parameters.
        JsonObject body = params.get(params.size() - 1).getAsJsonObject();
        assertEquals("body", body.get("in").getAsString());
        assertTrue(body.get("required").getAsBoolean());
        JsonObject v = paths.getAsJsonObject("/db;v={v}").getAsJsonObject("put").getAsJsonArray("parameters")
                .get(0).getAsJsonObject();
        assertEquals("path", v.get("in").getAsString());
        assertTrue(v.get("required").getAsBoolean());
        assertEquals("integer", v.get("type").getAsString());
    }
}
