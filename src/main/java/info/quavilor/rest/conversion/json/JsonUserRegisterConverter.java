/*
 * Converts a UserRegister to and from JSON. The nested user is handled by calling back into the
 * converter chain for OObject, and the password and login flags are read directly from the outer
 * object.
 */
package info.quavilor.rest.conversion.json;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import info.quavilor.common.typesystem.Bucket;
import info.quavilor.common.typesystem.UserRegister;
import info.quavilor.pluggable.types.data.OObject;
import info.quavilor.pluggable.types.data.OUser;
import info.quavilor.rest.conversion.Accept;
import info.quavilor.rest.conversion.Context;
import info.quavilor.rest.conversion.Converter;
import info.quavilor.rest.error.RestException;

@Accept("application/json")
public class JsonUserRegisterConverter extends Converter<UserRegister, JsonElement> {
    @Override
    public JsonElement toFormat(Context context, UserRegister source, Class<?>[] genericParams) throws RestException {
        JsonObject json = source.toJson();
        // The user is written under "user" through whatever converter serves OObject;
        // JsonObject.add replaces any "user" member that toJson already produced.
        json.add("user", toFormat(context, OObject.class, source.getUser()));
        return json;
    }

    @Override
    public UserRegister toObject(Context context, JsonElement source, Class<?>[] genericParams) throws RestException {
        JsonObject json = source.getAsJsonObject();
        boolean isGlobal = false;
        boolean isLogin = false;
        // Both flags default to false, and "global" is only read when "login" is present, so
        // {"global":true} alone yields isLogin false and isGlobal false.
        if (json.get("login") != null) {
            isLogin = json.get("login").getAsBoolean();
            if (json.get("global") != null) {
                isGlobal = json.get("global").getAsBoolean();
            }
        }
        // These arguments go on the shared context before the nested call, so they are in place
        // when the OObject conversion of "user" runs.
        context.setArgument("bucket", Bucket.USER);
        context.setArgument("remove_readonly", false);
        OObject user = toObject(context, OObject.class, json.get("user"));
        // "password" is required: if it is absent, json.get returns null and getAsString throws a
        // NullPointerException. The cast expects the OObject conversion to yield an OUser.
        return new UserRegister((OUser) user, json.get("password").getAsString(), isLogin, isGlobal);
    }
}
