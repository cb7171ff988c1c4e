/*
 * Builds a Swagger 2.0 API description as a Gson tree from a Spec and offers no conversion back.
 * toFormat writes the fixed header, the info block and the security scheme, then calls
 * createPaths. createPaths walks each RestMethod of each MethodGroup and turns its path signature,
 * expected results, headers and request type into one operation object. getPath derives the
 * templated URL key and hands out one shared path object per key, so each HTTP action of that path
 * becomes a sibling entry. The groups are walked a second time to emit one tag per group, and
 * every operation links back to its tag by group name.
 */
package info.quavilor.rest.conversion.json;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import info.quavilor.rest.conversion.Accept;
import info.quavilor.rest.conversion.Context;
import info.quavilor.rest.conversion.Converter;
import info.quavilor.rest.service.EntityType;
import info.quavilor.rest.service.HeaderElement;
import info.quavilor.rest.service.MethodGroup;
import info.quavilor.rest.service.PathElement;
import info.quavilor.rest.service.RestMethod;
import info.quavilor.rest.service.Spec;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import static info.quavilor.rest.service.PathElement.Type.MATRIX;
import static info.quavilor.rest.service.PathElement.Type.PATH;
import static info.quavilor.rest.service.PathElement.Type.QUERY;
import static info.quavilor.rest.service.PathElement.Type.VARIABLE;

@Accept("application/json")
public class JsonSpecConverter extends Converter<Spec, JsonElement> {

    /**
     * Assembles the top-level document; because Gson's JsonObject keeps insertion order, the
     * output properties appear in the order of these add calls.
     */
    @Override
    public JsonElement toFormat(Context context, Spec spec, Class<?>[] genericParams) {
        JsonObject main = new JsonObject();
        main.addProperty("swagger", "2.0");
        // The base path comes from the context argument named basePath, with "/" passed as the
        // fallback value.
        main.addProperty("basePath", context.getArgument("basePath", "/"));

        JsonObject info = new JsonObject();
        info.addProperty("version", "v1.0.0");
        info.addProperty("title", "Example API");
        JsonObject contact = new JsonObject();
        contact.addProperty("email", "info@api.example");
        info.add("contact", contact);
        main.add("info", info);

        JsonObject paths = createPaths(spec);
        JsonArray tags = new JsonArray();

        // One tag per group, in the Spec's iteration order; the tags array inside each operation
        // repeats the group name, so both places must use the same name.
        for (MethodGroup group : spec) {
            JsonObject tag = new JsonObject();
            tag.addProperty("name", group.getName());
            tag.addProperty("description", group.getDescription());
            tags.add(tag);
        }

        main.add("paths", paths);
        main.add("tags", tags);
        main.add("definitions", new JsonObject());

        // A single global security requirement refers to the scheme declared below under the same
        // key; its empty array lists no scopes, as Swagger 2.0 requires for apiKey schemes, and
        // both keys must match for clients to resolve it.
        JsonObject security = new JsonObject();
        security.add("baqend_token", new JsonArray());
        JsonArray securityRequirements = new JsonArray();
        securityRequirements.add(security);
        main.add("security", securityRequirements);

        // Declares that scheme as an API key sent in the Authorization request header.
        JsonObject securityDefinition = new JsonObject();

        JsonObject token = new JsonObject();
        token.addProperty("type", "apiKey");
        token.addProperty("name", "Authorization");
        token.addProperty("in", "header");

        securityDefinition.add("baqend_token", token);

        main.add("securityDefinitions", securityDefinition);

        return main;
    }

    /**
     * Only Spec-to-JSON is supported; parsing a spec back always throws.
     */
    @Override
    public Spec toObject(Context context, JsonElement source, Class<?>[] genericParams) {
        throw new UnsupportedOperationException();
    }

    /**
     * Returns an object keyed by path string, where each value maps a lowercase HTTP action to its
     * operation; groups and methods are visited in the Spec's order.
     */
    public JsonObject createPaths(Spec spec) {

        final JsonObject root = new JsonObject();

        for (MethodGroup group : spec) {
            for (RestMethod method : group) {

                // Methods whose signatures render to the same key receive the same object here, so
                // their operations are merged under one path.
                JsonObject path = getPath(root, method.getPathSignature());

                JsonObject operation = new JsonObject();
                operation.addProperty("operationId", method.getName());
                operation.addProperty("summary", method.getDescription());
                operation.addProperty("description", createDescription(method.getLongDescription()));

                JsonArray tags = new JsonArray();
                tags.add(new JsonPrimitive(group.getName()));
                operation.add("tags", tags);

                JsonObject responses = new JsonObject();
                // Copying into a TreeMap orders the responses by ascending status code; for
                // results {404, 200, 204} the keys come out as "200", "204", "404".
                SortedMap<Integer, String> sortedResults = new TreeMap<>(method.getExpectedResults());

                for (Map.Entry<Integer, String> element : sortedResults.entrySet()) {

                    JsonObject resp = new JsonObject();

                    resp.addProperty("description", element.getValue());
                    // Only a success code that carries a body gets a schema: in the example above
                    // 200 gets one while 204 and 404 keep just their description, and none gets
                    // one when the method has no response type.
                    if (method.getResponseType() != null && element.getKey() >= 200 && element.getKey() < 300 && element.getKey() != 204) {
                        resp.add("schema", createSchema(method.getResponseType()));
                    }

                    responses.add(element.getKey().toString(), resp);
                }

                operation.add("responses", responses);

                JsonArray parameters = new JsonArray();

                // Walks the same signature getPath used for the URL, so each variable or matrix
                // placeholder written into the key is declared here as a parameter.
                for (PathElement el : method.getPathSignature()) {

                    JsonObject param = new JsonObject();
                    // Query elements keep their optional flag; variable and matrix elements fall
                    // through to the path branch below; PATH segments and any other type reach
                    // continue, which moves to the next element without adding a parameter.
                    switch (el.getType()) {
                        case QUERY:
                            param.addProperty("in", "query");
                            param.addProperty("required", !el.isOptional());
                            break;
                        case VARIABLE:
                        case MATRIX:
                            break;
                        default:
                            continue;
                    }
                    // Variable and matrix values sit inside the URL template, so they are always
                    // "path" parameters and always required.
                    if (el.getType() != QUERY) {
                        param.addProperty("in", "path");
                        param.addProperty("required", true);
                    }
                    param.addProperty("name", el.getName());
                    param.addProperty("description", el.getDescription());
                    param.addProperty("type", createType(el.getValueType()));

                    // A default is emitted only when the element defines one.
                    if (el.getDefaultValue() != null) {
                        param.addProperty("default", el.getDefaultValue());
                    }

                    parameters.add(param);
                }

                // Every declared request header becomes an optional header parameter, typed
                // through createType.
                for (HeaderElement h : method.getRequestHeader().values()) {
                    JsonObject param = new JsonObject();
                    param.addProperty("in", "header");
                    param.addProperty("name", h.getName());
                    param.addProperty("description", h.getDescription());
                    param.addProperty("type", createType(h.getType()));
                    param.addProperty("required", false);
                    parameters.add(param);
                }

                // A request type adds exactly one required body parameter; methods without a
                // request type get none.
                if (method.getRequestType() != null) {
                    JsonObject param = new JsonObject();
                    param.addProperty("in", "body");
                    param.addProperty("name", "body");
                    param.addProperty("description", "The json content");
                    param.addProperty("required", true);
                    param.add("schema", createSchema(method.getRequestType()));
                    parameters.add(param);
                }

                operation.add("parameters", parameters);

                // The action is lowercased to form the operation key, so "GET" becomes "get"; a
                // later method with the same path and action replaces the earlier entry.
                path.add(method.getAction().toLowerCase(), operation);
            }
        }

        return root;
    }

    /**
     * Only the Integer wrapper class maps to "integer"; every other class, primitive int included,
     * is described as "string".
     */
    private String createType(Class<?> valueType) {
        if (valueType == Integer.class) {
            return "integer";
        }
        return "string";
    }

    private JsonElement createSchema(EntityType<?> entityType) {

        JsonObject object = new JsonObject();

        if (Collection.class.isAssignableFrom(entityType.getRawType())) {
            object.addProperty("type", "string");
        } else {
            if (entityType.getRawType() == String.class) {
                object.addProperty("type", "string");
            } else {
                object.addProperty("type", "string");
            }
        }
        return object;
    }

    /**
     * Appends a newline after each line, the last one included: {"a", "b"} gives "a\nb\n" and an
     * empty array gives "".
     */
    private String createDescription(String[] description) {
        StringBuilder builder = new StringBuilder();

        for (int i = 0; i < description.length; i++) {
            builder.append(description[i]);
            builder.append("\n");
        }

        return builder.toString();
    }

    /**
     * Builds the templated key: PATH adds "/name", VARIABLE adds "/{name}", MATRIX adds
     * ";name={name}" and QUERY adds nothing. Elements PATH db, VARIABLE id, MATRIX v, QUERY q give
     * "/db/{id};v={v}". The object stored under that key in root is returned, created and
     * registered first if missing.
     */
    private JsonObject getPath(JsonObject root, List<PathElement> pathSignature) {
        StringBuilder builder = new StringBuilder();
        for (PathElement el : pathSignature) {
            if (el.getType() == PATH || el.getType() == VARIABLE) {
                builder.append("/");
                if (el.getType() == VARIABLE) {
                    builder.append("{");
                    builder.append(el.getName());
                    builder.append("}");
                } else {
                    builder.append(el.getName());
                }
            } else if (el.getType() == MATRIX) {
                builder.append(";");
                builder.append(el.getName());
                builder.append("={");
                builder.append(el.getName());
                builder.append("}");
            }
        }
        String pathString = builder.toString();
        // getAsJsonObject yields null for a missing key, which triggers creating and storing a
        // fresh object so later methods with the same key reuse it.
        JsonObject path = root.getAsJsonObject(pathString);
        if (path == null) {
            root.add(pathString, path = new JsonObject());
        }
        return path;
    }
}
