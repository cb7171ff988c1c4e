/*
 * Converts QuavilorIndex values to and from JSON for application/json, delegating both directions
 * to the index's toJson and static fromJson methods.
 */
package info.quavilor.rest.conversion.json;

import com.google.gson.JsonElement;

import info.quavilor.predefined.QuavilorIndex;
import info.quavilor.rest.conversion.Accept;
import info.quavilor.rest.conversion.Context;
import info.quavilor.rest.conversion.Converter;
import info.quavilor.rest.error.RestException;

@Accept("application/json")
public class JsonIndexConverter extends Converter<QuavilorIndex, JsonElement> {

    @Override
    public JsonElement toFormat(Context context, QuavilorIndex source, Class<?>[] genericParams) throws RestException {
        // There is no JsonNull branch here, so source must be non-null.
        return source.toJson();
    }

    @Override
    public QuavilorIndex toObject(Context context, JsonElement source, Class<?>[] genericParams) throws RestException {
        return QuavilorIndex.fromJson(source);
    }
}
