/*
 * Converts a TransactionCommitInfo to and from a JSON object with four list-valued properties.
 * Each list is passed with an EntityType naming its element class to the inherited toFormat and
 * toObject overloads, so element conversion happens in those calls, not here. On reading, any of
 * the four keys may be absent, and an absent key yields an empty list.
 */
package info.quavilor.rest.conversion.json;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import info.quavilor.common.typesystem.ObjectRef;
import info.quavilor.common.typesystem.PartialUpdate;
import info.quavilor.common.typesystem.TransactionCommitInfo;
import info.quavilor.pluggable.types.data.OObject;
import info.quavilor.pluggable.types.data.VersionedRef;
import info.quavilor.rest.conversion.Accept;
import info.quavilor.rest.conversion.Context;
import info.quavilor.rest.conversion.Converter;
import info.quavilor.rest.error.RestException;
import info.quavilor.rest.service.EntityType;

import java.util.Collections;
import java.util.List;

/**
 * A converter to convert instances of {@link TransactionCommitInfo} to and from json.
 * <p>
 * The json format looks like this:
 * <pre>
 *     {@code
 *     {
 *       "readSet": [
 *         {ObjectRef1},
 *         ...,
 *         {ObjectRefN}
 *       ],
 *       "writeSet": [
 *         {Object1},
 *         ...,
 *         {ObjectN}
 *       ]
 *       "partialUpdates": [
 *         {PartialUpdate1},
 *         ...,
 *         {PartialUpdateN}
 *       ]
 *       "deleteSet": [
 *         {ObjectRef1},
 *         ...,
 *         {ObjectRefN}
 *       ]
 *     }
 *     }
 * </pre>
 */
@Accept("application/json")
public class JsonTransactionCommitInfoConverter extends Converter<TransactionCommitInfo, JsonElement> {
    private static final String READ_SET_NAME = "readSet";
    private static final String WRITE_SET_NAME = "writeSet";
    private static final String DELETE_SET_NAME = "deleteSet";
    private static final String PARTIAL_UPDATES_NAME = "partialUpdates";

    /**
     * Reference lists use VersionedRef as their element class although they are declared as lists
     * of ObjectRef; the read and delete sets share this type.
     */
    private static final EntityType<List<ObjectRef>> REF_LIST_TYPE = new EntityType<>(List.class, VersionedRef.class);
    private static final EntityType<List<OObject>> OBJ_LIST_TYPE = new EntityType<>(List.class, OObject.class);
    private static final EntityType<List<PartialUpdate>> UPD_LIST_TYPE = new EntityType<>(List.class, PartialUpdate.class);

    @Override
    public JsonElement toFormat(Context context, TransactionCommitInfo source, Class<?>[] genericParams) throws RestException {
        final JsonObject commitInfo = new JsonObject();

        // Output key order is readSet, writeSet, deleteSet, partialUpdates.
        commitInfo.add(READ_SET_NAME, toFormat(context, REF_LIST_TYPE, source.getReadSet()));
        commitInfo.add(WRITE_SET_NAME, toFormat(context, OBJ_LIST_TYPE, source.getWriteSet()));
        commitInfo.add(DELETE_SET_NAME, toFormat(context, REF_LIST_TYPE, source.getDeleteSet()));
        commitInfo.add(PARTIAL_UPDATES_NAME, toFormat(context, UPD_LIST_TYPE, source.getPartialUpdates()));

        return commitInfo;
    }

    @Override
    public TransactionCommitInfo toObject(Context context, JsonElement source, Class<?>[] genericParams) throws RestException {
        // Input that is not a JSON object makes getAsJsonObject throw an IllegalStateException.
        final JsonObject json = source.getAsJsonObject();

        // These immutable empty lists are used for any key absent from the input, so a missing set
        // never becomes null.
        List<ObjectRef> readSet = Collections.emptyList();
        List<OObject> writeSet = Collections.emptyList();
        List<PartialUpdate> partialUpdates = Collections.emptyList();
        List<ObjectRef> deleteSet = Collections.emptyList();


        if(json.has(READ_SET_NAME)) {
            readSet = toObject(context, REF_LIST_TYPE, json.get(READ_SET_NAME));
        }

        if(json.has(WRITE_SET_NAME)) {
            writeSet = toObject(context, OBJ_LIST_TYPE, json.get(WRITE_SET_NAME));
        }

        if(json.has(DELETE_SET_NAME)) {
            deleteSet = toObject(context, REF_LIST_TYPE, json.get(DELETE_SET_NAME));
        }


        if(json.has(PARTIAL_UPDATES_NAME)) {
            partialUpdates = toObject(context, UPD_LIST_TYPE, json.get(PARTIAL_UPDATES_NAME));
        }

        // The constructor takes partialUpdates before deleteSet, unlike the JSON key order, so
        // argument positions must be kept in line when fields change.
        return new TransactionCommitInfo(readSet, writeSet, partialUpdates, deleteSet);
    }
}
