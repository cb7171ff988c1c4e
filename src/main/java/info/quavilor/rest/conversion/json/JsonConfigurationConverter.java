/*
 * Converts the RuntimeConfiguration object to and from JSON for application/json. Serialisation
 * goes through the configuration's own toJson, and parsing goes through the static fromJson.
 */
package info.quavilor.rest.conversion.json;

import com.google.gson.JsonElement;

import info.quavilor.config.RuntimeConfiguration;
import info.quavilor.rest.conversion.Accept;
import info.quavilor.rest.conversion.Context;
import info.quavilor.rest.conversion.Converter;
import info.quavilor.rest.error.RestException;

@Accept("application/json")
public class JsonConfigurationConverter extends Converter<RuntimeConfiguration, JsonElement> {
    @Override
    public JsonElement toFormat(Context context, RuntimeConfiguration source, Class<?>[] genericParams) throws RestException {
        // There is no JsonNull branch in either direction; a non-null configuration and a non-null
        // element are expected.
        return source.toJson();
    }

    @Override
    public RuntimeConfiguration toObject(Context context, JsonElement source, Class<?>[] genericParams) throws RestException {
        return RuntimeConfiguration.fromJson(source);
    }
}
