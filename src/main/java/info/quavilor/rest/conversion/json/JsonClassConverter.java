/*
 * Converts ClassSpecification values to and from JSON trees for application/json. Both directions
 * are delegated to the specification's toJson and static fromJson methods.
 */
package info.quavilor.rest.conversion.json;

import com.google.gson.JsonElement;

import info.quavilor.rest.conversion.Accept;
import info.quavilor.rest.conversion.ClassSpecification;
import info.quavilor.rest.conversion.Context;
import info.quavilor.rest.conversion.Converter;
import info.quavilor.rest.error.RestException;

@Accept("application/json")
public class JsonClassConverter extends Converter<ClassSpecification, JsonElement> {

    @Override
    public JsonElement toFormat(Context context, ClassSpecification spec, Class<?>[] genericParams) throws RestException {
        // There is no JsonNull handling in either direction, so spec must be non-null.
        return spec.toJson();
    }

    @Override
    public ClassSpecification toObject(Context context, JsonElement source, Class<?>[] genericParams) throws RestException {
        return ClassSpecification.fromJson(source);
    }
}
