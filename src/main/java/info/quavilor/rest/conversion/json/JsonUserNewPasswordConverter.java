/*
 * Converts a UserNewPassword to and from JSON for content negotiated as application/json, relying
 * entirely on the type's own toJson and fromJson methods.
 */
package info.quavilor.rest.conversion.json;

import com.google.gson.JsonElement;

import info.quavilor.common.typesystem.UserNewPassword;
import info.quavilor.rest.conversion.Accept;
import info.quavilor.rest.conversion.Context;
import info.quavilor.rest.conversion.Converter;
import info.quavilor.rest.error.RestException;

@Accept("application/json")
public class JsonUserNewPasswordConverter extends Converter<UserNewPassword, JsonElement> {

    @Override
    public JsonElement toFormat(Context context, UserNewPassword source, Class<?>[] genericParams) throws RestException {
        return source.toJson();
    }

    @Override
    public UserNewPassword toObject(Context context, JsonElement source, Class<?>[] genericParams) throws RestException {
        // The body must be a JSON object: Gson's getAsJsonObject throws for arrays, primitives and
        // JSON null.
        return UserNewPassword.fromJson(source.getAsJsonObject());
    }
}
