/*
 * Converts BucketAcl values to and from JSON trees for application/json, relying wholly on
 * BucketAcl's toJson and static fromJson methods.
 */
package info.quavilor.rest.conversion.json;

import com.google.gson.JsonElement;

import info.quavilor.common.typesystem.BucketAcl;
import info.quavilor.rest.conversion.Accept;
import info.quavilor.rest.conversion.Context;
import info.quavilor.rest.conversion.Converter;
import info.quavilor.rest.error.RestException;

@Accept("application/json")
public class JsonBucketAclConverter extends Converter<BucketAcl, JsonElement> {

    @Override
    public JsonElement toFormat(Context context, BucketAcl source, Class<?>[] genericParams) throws RestException {
        // There is no JsonNull branch here, so a non-null ACL is expected.
        return source.toJson();
    }

    @Override
    public BucketAcl toObject(Context context, JsonElement source, Class<?>[] genericParams) throws RestException {
        return BucketAcl.fromJson(source);
    }
}
