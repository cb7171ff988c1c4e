/*
 * Adapts SchemaUpdate to the converter interface by delegating serialization to
 * SchemaUpdate.toJson and parsing to SchemaUpdate.fromJson. The context and generic parameters go
 * unused.
 */
package info.quavilor.rest.conversion.json;

import com.google.gson.JsonElement;

import info.quavilor.common.typesystem.SchemaUpdate;
import info.quavilor.rest.conversion.Accept;
import info.quavilor.rest.conversion.Context;
import info.quavilor.rest.conversion.Converter;
import info.quavilor.rest.error.RestException;

@Accept("application/json")
public class JsonSchemaUpdateConverter extends Converter<SchemaUpdate, JsonElement> {

    @Override
    public JsonElement toFormat(Context context, SchemaUpdate source, Class<?>[] genericParams) throws RestException {
        return source.toJson();
    }

    @Override
    public SchemaUpdate toObject(Context context, JsonElement source, Class<?>[] genericParams) throws RestException {
        // Errors from malformed input come from SchemaUpdate.fromJson.
        return SchemaUpdate.fromJson(source);
    }
}
