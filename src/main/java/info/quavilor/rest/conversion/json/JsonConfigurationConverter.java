package info.quavilor.rest.conversion.json;

import com.google.gson.JsonElement;

import info.quavilor.config.RuntimeConfiguration;
import info.quavilor.rest.conversion.Accept;
import info.quavilor.rest.conversion.Context;
import info.quavilor.rest.conversion.Converter;
import info.quavilor.rest.conversion.format.JsonFormat;
import info.quavilor.rest.error.RestException;

@Accept("application/json")
public class JsonConfigurationConverter extends Converter<RuntimeConfiguration, JsonElement> {
    @Override
    public JsonElement toFormat(Context context, RuntimeConfiguration source, Class<?>[] genericParams) throws RestException {
        return JsonFormat.GSON.toJsonTree(source);
    }

    @Override
    public RuntimeConfiguration toObject(Context context, JsonElement source, Class<?>[] genericParams) throws RestException {
        return JsonFormat.GSON.fromJson(source, RuntimeConfiguration.class);
    }
}
