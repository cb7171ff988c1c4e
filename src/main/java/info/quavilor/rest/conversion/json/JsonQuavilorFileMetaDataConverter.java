/*
 * Converts file metadata to a flat JSON object with bucket, id, version, acl, contentType and
 * length members, and rebuilds the metadata from those same six members.
 */
package info.quavilor.rest.conversion.json;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import info.quavilor.common.error.SyntaxError;
import info.quavilor.common.typesystem.Bucket;
import info.quavilor.common.typesystem.ObjectAcl;
import info.quavilor.common.typesystem.ObjectId;
import info.quavilor.common.typesystem.Version;
import info.quavilor.files.QuavilorFileMetadata;
import info.quavilor.rest.conversion.Accept;
import info.quavilor.rest.conversion.ContentType;
import info.quavilor.rest.conversion.Context;
import info.quavilor.rest.conversion.Converter;

@Accept("application/json")
public class JsonQuavilorFileMetaDataConverter extends Converter<QuavilorFileMetadata, JsonElement> {

    @Override
    public JsonElement toFormat(Context context, QuavilorFileMetadata source, Class<?>[] genericParams) {
        final JsonObject json = new JsonObject();
        json.addProperty("bucket", source.getBucket().getAsFilePath());
        json.addProperty("id", source.getId().getAsString());
        json.addProperty("version", source.getVersion().getAsString());
        // The ACL goes through ObjectAcl's own toJson, and ObjectAcl.fromJson reads it back, not
        // the ACL converter.
        json.add("acl", source.getAcl().toJson());
        json.addProperty("contentType", source.getContentType().toString());
        json.addProperty("length", source.getLength());
        return json;
    }

    @Override
    public QuavilorFileMetadata toObject(Context context, JsonElement source, Class<?>[] genericParams) throws SyntaxError {
        // All six keys must be present, since get returns null for a missing key. Only contentType
        // and length may hold JSON null.
        final JsonObject object = source.getAsJsonObject();
        // The bucket is parsed from the file-path form that toFormat writes.
        final Bucket bucket = Bucket.parse(object.get("bucket").getAsString());
        final ObjectId id = ObjectId.parse(object.get("id").getAsString());
        final Version version = new Version(object.get("version").getAsString());
        final ObjectAcl acl = ObjectAcl.fromJson(object.get("acl"));
        // A JSON null content type reaches ContentType.parse as null, and a JSON null length
        // becomes 0.
        final String type = object.get("contentType").isJsonNull() ? null : object.get("contentType").getAsString();
        final long length = object.get("length").isJsonNull() ? 0 : object.get("length").getAsLong();
        return new QuavilorFileMetadata(bucket, id, version, length, ContentType.parse(type), acl);
    }
}
