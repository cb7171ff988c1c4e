/*
 * Writes a FileRef as a JSON object with three string members, bucket, id and version, and
 * rebuilds it from those same members. Each part is turned into text with its own accessor and
 * read back through its type's constructor.
 */
package info.quavilor.rest.conversion.json;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import info.quavilor.common.error.SyntaxError;
import info.quavilor.common.typesystem.Bucket;
import info.quavilor.common.typesystem.ObjectId;
import info.quavilor.common.typesystem.Version;
import info.quavilor.files.FileRef;
import info.quavilor.rest.conversion.Accept;
import info.quavilor.rest.conversion.Context;
import info.quavilor.rest.conversion.Converter;

@Accept("application/json")
public class JsonFileRefConverter extends Converter<FileRef, JsonElement> {

    @Override
    public JsonElement toFormat(Context context, FileRef source, Class<?>[] genericParams) {
        JsonObject json = new JsonObject();

        // The bucket is written by name here, whereas JsonBucketConverter writes getAsDbPath.
        // toObject reads this name back through the Bucket constructor.
        json.addProperty("bucket", source.getBucket().getName());
        json.addProperty("id", source.getId().getKey());
        json.addProperty("version", source.getVersion().getAsString());

        return json;
    }

    @Override
    public FileRef toObject(Context context, JsonElement source, Class<?>[] genericParams) throws SyntaxError {
        // A non-object source fails in getAsJsonObject. A missing bucket, id or version key makes
        // get return null, and the following getAsString then throws NullPointerException.
        JsonObject object = source.getAsJsonObject();

        Bucket bucket = new Bucket(object.get("bucket").getAsString());
        ObjectId id = new ObjectId(object.get("id").getAsString());
        // The checked SyntaxError in the throws clause can only come from these constructors or
        // the FileRef one below, since the Gson calls throw no checked exceptions.
        Version version = new Version(object.get("version").getAsString());

        return new FileRef(bucket, id, version);
    }
}
