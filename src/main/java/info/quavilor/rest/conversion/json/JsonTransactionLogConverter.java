/*
 * Converts a TransactionLog to and from a JSON object holding a transaction id, a version string
 * and the same four lists as a commit info. Lists go through the inherited toFormat and toObject
 * overloads, each with an EntityType for its element class, while tid and version are plain string
 * properties. On reading, every key is optional: a missing list becomes an empty list, a missing
 * tid becomes an empty string and a missing version becomes Version.NONE.
 */
package info.quavilor.rest.conversion.json;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import info.quavilor.common.typesystem.ObjectRef;
import info.quavilor.common.typesystem.PartialUpdate;
import info.quavilor.common.typesystem.TransactionLog;
import info.quavilor.common.typesystem.UpdateOperation;
import info.quavilor.common.typesystem.Version;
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
 * A converter to convert instances of {@link TransactionLog} to and from json.
 * <p>
 * The json format looks like this:
 * <pre>
 *     {@code
 *     {
 *       "tid": "generatedtid",
 *       "version": "version",
 *       "readSet": [
 *         {ObjectRef1},
 *         ...,
 *         {ObjectRefN}
 *       ],
 *       "writeSet": [
 *         {Object1},
 *         ...,
 *         {ObjectN}
 *       ],
 *       "deleteSet": [
 *         {ObjectRef1},
 *       ...,
 *       {ObjectRefN}
 *       ],
 *       "partialUpdates": [
 *         {PartialUpdate1},
 *       ...,
 *       {PartialUpdateN}
 *       ]
 *     }
 *     }
 * </pre>
 */
@Accept("application/json")
public class JsonTransactionLogConverter extends Converter<TransactionLog, JsonElement> {
    private static final String TID_NAME = "tid";
    private static final String READ_SET_NAME = "readSet";
    private static final String WRITE_SET_NAME = "writeSet";
    private static final String PARTIAL_UPDATE_SET_NAME = "partialUpdates";
    private static final String DELETE_SET_NAME = "deleteSet";
    private static final String VERSION_NAME = "version";

    /**
     * The read and delete sets both use VersionedRef as their element class, though declared as
     * lists of ObjectRef.
     */
    private static final EntityType<List<ObjectRef>> REF_LIST_TYPE = new EntityType<>(List.class, VersionedRef.class);
    private static final EntityType<List<OObject>> OBJ_LIST_TYPE = new EntityType<>(List.class, OObject.class);
    private static final EntityType<List<UpdateOperation>> OP_LIST_TYPE = new EntityType<>(List.class, UpdateOperation.class);
    private static final EntityType<List<PartialUpdate>> PAUP_LIST_TYPE = new EntityType<>(List.class, PartialUpdate.class);

    @Override
    public JsonElement toFormat(Context context, TransactionLog source, Class<?>[] genericParams) throws RestException {
        final JsonObject transactionLog = new JsonObject();

        // The tid goes first, then the four lists, with the version last in the output.
        transactionLog.addProperty(TID_NAME, source.getTid());
        transactionLog.add(READ_SET_NAME, toFormat(context, REF_LIST_TYPE, source.getReadSet()));
        transactionLog.add(WRITE_SET_NAME, toFormat(context, OBJ_LIST_TYPE, source.getWriteSet()));
        transactionLog.add(DELETE_SET_NAME, toFormat(context, REF_LIST_TYPE, source.getDeleteSet()));
        transactionLog.add(PARTIAL_UPDATE_SET_NAME, toFormat(context, PAUP_LIST_TYPE, source.getPartialUpdates()));
        // The version is written in its string form and read back through Version.parse, so
        // getAsString and parse must stay inverse for a log to round-trip.
        transactionLog.addProperty(VERSION_NAME, source.getVersion().getAsString());

        return transactionLog;
    }

    @Override
    public TransactionLog toObject(Context context, JsonElement source, Class<?>[] genericParams) throws RestException {
        // Input that is not a JSON object makes getAsJsonObject throw an IllegalStateException.
        final JsonObject json = source.getAsJsonObject();

        List<ObjectRef> readSet = Collections.emptyList();
        List<OObject> writeSet = Collections.emptyList();
        List<PartialUpdate> partialUpdates = Collections.emptyList();
        List<ObjectRef> deleteSet = Collections.emptyList();
        // The empty tid and Version.NONE are what the log receives when the input omits those
        // keys.
        String tid = "";
        Version version = Version.NONE;

        if(json.has(READ_SET_NAME)) {
            readSet = toObject(context, REF_LIST_TYPE, json.get(READ_SET_NAME));
        }

        if(json.has(WRITE_SET_NAME)) {
            writeSet = toObject(context, OBJ_LIST_TYPE, json.get(WRITE_SET_NAME));
        }

        if(json.has(DELETE_SET_NAME)) {
            deleteSet = toObject(context, REF_LIST_TYPE, json.get(DELETE_SET_NAME));
        }

        if(json.has(TID_NAME)) {
            tid = json.get(TID_NAME).getAsString();
        }

        if(json.has(PARTIAL_UPDATE_SET_NAME)) {
            partialUpdates = toObject(context, PAUP_LIST_TYPE, json.get(PARTIAL_UPDATE_SET_NAME));
        }

        if(json.has(VERSION_NAME)) {
            version = Version.parse(json.get(VERSION_NAME).getAsString());
        }

        // The constructor order is tid, readSet, writeSet, partialUpdates, deleteSet, version,
        // which differs from the JSON key order, so positions must be matched when fields change.
        return new TransactionLog(tid, readSet, writeSet, partialUpdates, deleteSet, version);
    }
}
