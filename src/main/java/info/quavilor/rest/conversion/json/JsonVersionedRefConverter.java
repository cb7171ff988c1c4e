/*
 * Converts versioned references to JSON and back. Full objects are routed through the OObject
 * converter. Any other reference is encoded as a one-member object whose key is the reference path
 * and whose value is the version string.
 */
package info.quavilor.rest.conversion.json;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import info.quavilor.common.typesystem.Version;
import info.quavilor.pluggable.types.data.OObject;
import info.quavilor.pluggable.types.data.VersionedRef;
import info.quavilor.rest.conversion.Accept;
import info.quavilor.rest.conversion.Context;
import info.quavilor.rest.conversion.Converter;
import info.quavilor.rest.error.RestException;

import java.util.Map;

@Accept("application/json")
public class JsonVersionedRefConverter extends Converter<VersionedRef, JsonElement> {
    @Override
    public JsonElement toFormat(Context context, VersionedRef source, Class<?>[] genericParams) throws RestException {
        // Objects are serialized in full rather than as a reference, so the other branch only
        // handles plain references.
        if (source instanceof OObject) {
            return toFormat(context, OObject.class, source);
        }

        // The result has exactly one member, mapping getAsPath() to getVersion().getAsString().
        JsonObject ref = new JsonObject();
        ref.addProperty(source.getAsPath(), source.getVersion().getAsString());
        return ref;

    }

    @Override
    public VersionedRef toObject(Context context, JsonElement source, Class<?>[] genericParams) throws RestException {
        JsonObject ref = source.getAsJsonObject();
        // An "id" member marks a full object; anything else is taken to be the one-member
        // path-to-version form.
        if (ref.has("id")) {
            return toObject(context, OObject.class, source);
        } else {
            // Only the first entry is read, and any further members are ignored. An empty object
            // makes next() throw NoSuchElementException.
            Map.Entry<String, JsonElement> tuple = ref.entrySet().iterator().next();
            return VersionedRef.parse(tuple.getKey(), Version.fromJson(tuple.getValue()));
        }
    }
}
