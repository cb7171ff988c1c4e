/*
 * Converts BaseBucketAcl values to and from Gson JSON trees for the application/json media type.
 * It hands both directions to the ACL's own toJson and static fromJson methods and adds no logic
 * of its own.
 */
package info.quavilor.rest.conversion.json;

import com.google.gson.JsonElement;

import info.quavilor.common.typesystem.BaseBucketAcl;
import info.quavilor.rest.conversion.Accept;
import info.quavilor.rest.conversion.Context;
import info.quavilor.rest.conversion.Converter;
import info.quavilor.rest.error.RestException;

@Accept("application/json")
public class JsonBaseBucketAclConverter extends Converter<BaseBucketAcl, JsonElement> {

    @Override
    public JsonElement toFormat(Context context, BaseBucketAcl source, Class<?>[] genericParams) throws RestException {
        // There is no null branch here, so source must be non-null, unlike the scalar converters
        // that map a null value to JsonNull.
        return source.toJson();
    }

    @Override
    public BaseBucketAcl toObject(Context context, JsonElement source, Class<?>[] genericParams) throws RestException {
        return BaseBucketAcl.fromJson(source);
    }
}
