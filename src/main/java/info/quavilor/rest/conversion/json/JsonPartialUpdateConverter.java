/*
 * Converts a partial update to and from a JSON object with a "ref" member and an "operations"
 * member, handing each member to the converter for its own type. When reading, the ref is decoded
 * first so that its bucket can be put into the context's "bucket" argument while the operations
 * are decoded. The earlier "bucket" value is then put back.
 */
package info.quavilor.rest.conversion.json;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import info.quavilor.common.typesystem.ObjectRef;
import info.quavilor.common.typesystem.PartialUpdate;
import info.quavilor.common.typesystem.UpdateOperation;
import info.quavilor.pluggable.types.data.Ref;
import info.quavilor.rest.conversion.Accept;
import info.quavilor.rest.conversion.Context;
import info.quavilor.rest.conversion.Converter;
import info.quavilor.rest.error.RestException;
import info.quavilor.rest.service.EntityType;

import java.util.List;

@Accept("application/json")
public class JsonPartialUpdateConverter extends Converter<PartialUpdate, JsonElement> {

    /**
     * Built with the raw constructor to describe a List whose elements are UpdateOperation, so the
     * list converter knows which element converter to use.
     */
    private static final EntityType<List<UpdateOperation>> OP_LIST_TYPE = new EntityType(List.class, UpdateOperation.class);

    @Override
    public JsonElement toFormat(Context context, PartialUpdate source, Class<?>[] genericParams) throws RestException {
        final JsonObject update = new JsonObject();
        update.add("ref", toFormat(context, Ref.class, source.getRef()));
        update.add("operations", toFormat(context, OP_LIST_TYPE, source.getUpdateOperations()));
        return update;
    }

    @Override
    public PartialUpdate toObject(Context context, JsonElement source, Class<?>[] genericParams) throws RestException {
        final JsonObject update = source.getAsJsonObject();
        final ObjectRef ref = toObject(context, Ref.class, update.get("ref"));
        // Saved so that the outer caller's "bucket" argument is put back once the operations are
        // read.
        Object prevBucket = context.getArgument("bucket");
        // The ref must be decoded before the operations, because the bucket comes from it.
        context.setArgument("bucket", ref.getBucket());
        List<UpdateOperation> operations = toObject(context, OP_LIST_TYPE, update.get("operations"));
        context.setArgument("bucket", prevBucket);
        return new PartialUpdate(ref, operations);
    }
}
