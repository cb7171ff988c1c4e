/*
 * Converts an ObjectId to a JSON string holding its key, and back by constructing an ObjectId from
 * that string.
 */
package info.quavilor.rest.conversion.json;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;

import info.quavilor.common.error.SyntaxError;
import info.quavilor.common.typesystem.ObjectId;
import info.quavilor.rest.conversion.Accept;
import info.quavilor.rest.conversion.Context;
import info.quavilor.rest.conversion.Converter;

@Accept("application/json")
public class JsonObjectIdConverter extends Converter<ObjectId, JsonElement> {

    @Override
    public JsonElement toFormat(Context context, ObjectId source, Class<?>[] genericParams) {
        return new JsonPrimitive(source.getKey());
    }

    @Override
    public ObjectId toObject(Context context, JsonElement source, Class<?>[] genericParams) throws SyntaxError {
        // The element is read with getAsString, so it must be a JSON primitive. An ill-formed key
        // surfaces as the SyntaxError that the constructor declares.
        return new ObjectId(source.getAsString());
    }
}
