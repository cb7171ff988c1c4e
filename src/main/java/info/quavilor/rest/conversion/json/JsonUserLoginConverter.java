/*
 * Converts a UserLogin to and from JSON for content negotiated as application/json, delegating
 * both directions to the UserLogin type's own toJson and fromJson methods.
 */
package info.quavilor.rest.conversion.json;

import com.google.gson.JsonElement;

import info.quavilor.common.typesystem.UserLogin;
import info.quavilor.rest.conversion.Accept;
import info.quavilor.rest.conversion.Context;
import info.quavilor.rest.conversion.Converter;
import info.quavilor.rest.error.RestException;

@Accept("application/json")
public class JsonUserLoginConverter extends Converter<UserLogin, JsonElement> {

    @Override
    public JsonElement toFormat(Context context, UserLogin source, Class<?>[] genericParams) throws RestException {
        return source.toJson();
    }

    @Override
    public UserLogin toObject(Context context, JsonElement source, Class<?>[] genericParams) throws RestException {
        // getAsJsonObject throws when the body is a JSON array or primitive, so only an object
        // body reaches fromJson.
        return UserLogin.fromJson(source.getAsJsonObject());
    }
}
