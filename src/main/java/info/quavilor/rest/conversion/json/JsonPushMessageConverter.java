/*
 * Adapts PushMessage to the converter interface by delegating both directions to the message's own
 * toJson and fromJson. The context and generic parameters are ignored.
 */
package info.quavilor.rest.conversion.json;

import com.google.gson.JsonElement;

import info.quavilor.predefined.PushMessage;
import info.quavilor.rest.conversion.Accept;
import info.quavilor.rest.conversion.Context;
import info.quavilor.rest.conversion.Converter;
import info.quavilor.rest.error.RestException;

@Accept("application/json")
public class JsonPushMessageConverter extends Converter<PushMessage, JsonElement> {

    @Override
    public JsonElement toFormat(Context context, PushMessage source, Class<?>[] genericParams) throws RestException {
        return source.toJson();
    }

    @Override
    public PushMessage toObject(Context context, JsonElement source, Class<?>[] genericParams) throws RestException {
        // Parsing rules and errors are entirely those of PushMessage.fromJson.
        return PushMessage.fromJson(source);
    }
}
