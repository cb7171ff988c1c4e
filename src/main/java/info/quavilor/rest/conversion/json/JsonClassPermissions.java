/*
 * Converts Permission values to and from JSON, leaving out permissions that carry no rules when
 * writing.
 */
package info.quavilor.rest.conversion.json;

import com.google.gson.JsonElement;

import info.quavilor.common.typesystem.Permission;
import info.quavilor.rest.conversion.Context;
import info.quavilor.rest.conversion.Converter;
import info.quavilor.rest.error.RestException;

public class JsonClassPermissions extends Converter<Permission, JsonElement> {

    @Override
    public JsonElement toFormat(Context context, Permission source, Class<?>[] genericParams) throws RestException {
        // When hasRules() is false, this returns a plain Java null rather than JsonNull.INSTANCE,
        // so an empty permission produces no JSON element.
        return source.hasRules() ? source.toJson() : null;
    }

    @Override
    public Permission toObject(Context context, JsonElement source, Class<?>[] genericParams) throws RestException {
        return Permission.fromJson(source);
    }
}
