/*
 * Represents a Bucket in JSON as a single string primitive holding its database path, and rebuilds
 * the Bucket by parsing that string.
 */
package info.quavilor.rest.conversion.json;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;

import info.quavilor.common.error.SyntaxError;
import info.quavilor.common.typesystem.Bucket;
import info.quavilor.rest.conversion.Accept;
import info.quavilor.rest.conversion.Context;
import info.quavilor.rest.conversion.Converter;

@Accept("application/json")
public class JsonBucketConverter extends Converter<Bucket, JsonElement> {

    @Override
    public JsonElement toFormat(Context context, Bucket source, Class<?>[] genericParams) {
        // toObject passes this same kind of string to Bucket.parse, which is declared to throw
        // SyntaxError on text it rejects.
        return new JsonPrimitive(source.getAsDbPath());
    }

    @Override
    public Bucket toObject(Context context, JsonElement source, Class<?>[] genericParams) throws SyntaxError {
        // getAsString also turns a number or boolean primitive into text before it is parsed.
        return Bucket.parse(source.getAsString());
    }
}
