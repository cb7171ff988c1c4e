/*
 * Describes one write to a stored object (operation, bucket, id, version and the object body as a
 * JSON string) for transport as JSON. fromObject builds it from a live object through a
 * Serializer, fromJson rebuilds it from text or a tree, and toJsonObject embeds the body as nested
 * JSON. No method changes the fields after construction, which keeps the cached toJson text valid.
 */
package info.quavilor.events.pubsub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import info.quavilor.pluggable.types.data.OObject;
import info.quavilor.rest.conversion.Serializer;

import java.util.Objects;

public class ObjectUpdate {

    private Operation operation;

    private String bucket;

    private String id;

    private Long version;

    private String object;

    /**
     * Cache for toJson; transient, so Java serialization and Gson's default settings skip it.
     */
    private transient String asJson;

    public ObjectUpdate() {

    }


    public ObjectUpdate(Operation operation, String bucket, String id, String object, Long version) {
        // any is rejected so each constructed update names a concrete operation; a null operation
        // passes this check.
        if (operation == Operation.any) {
            throw new IllegalArgumentException("Illegal operation: " + operation + ". Please specify operation.");
        }
        this.operation = operation;
        this.bucket = bucket;
        this.id = id;
        this.version = version;
        this.object = object;
    }

    public static ObjectUpdate fromObject(Operation operation, OObject object, Serializer serializer) {
        String id = object.getId().getKey();
        String bucket = object.getBucket().getName();
        Long version = object.getVersion().getAsLong();
        String stringObject = serializer.toJson(OObject.class, object);
        return new ObjectUpdate(operation, bucket, id, stringObject, version);
    }

    public static ObjectUpdate fromJson(String json) {
        return fromJson(new JsonParser().parse(json).getAsJsonObject());
    }

    public String toJson() {
        if (asJson == null) {
            asJson = toJsonObject().toString();
        }
        return asJson;
    }

    @Override
    public String toString() {
        return "{" + getOperation() + ", " + getBucket() + ", " + getId() + ", v" + getVersion() + ", " + getObject() + "}";
    }

    /**
     * Uses the id only, like DBObject.computePartition, so an update and the object it concerns
     * get the same partition number.
     */
    public int computePartition(int numPartitions) {
        return DBObject.computePartition(id, numPartitions);
    }

    public static ObjectUpdate fromJson(JsonObject update) {
        // operation, bucket, id and version are required: a missing key makes get return null and
        // the next call throw, and valueOf throws for unknown names.
        Operation operation = Operation.valueOf(update.get("operation").getAsString());
        String bucket = update.get("bucket").getAsString();
        String id = update.get("id").getAsString();
        Long version = update.get("version").getAsLong();
        JsonElement jsonObj = update.get("object");
        // The body is optional; when present it must be a JSON object, and toString re-serializes
        // it compactly, so input formatting is not kept.
        String object = jsonObj != null && !jsonObj.isJsonNull() ? jsonObj.getAsJsonObject().toString() : null;
        return new ObjectUpdate(operation, bucket, id, object, version);
    }

    public JsonObject toJsonObject() {
        JsonObject root = new JsonObject();
        root.addProperty("operation", operation.name());
        root.addProperty("bucket", bucket);
        root.addProperty("id", id);
        root.addProperty("version", version);
        if (object != null) {
            // Parses the body text back into a tree, so {"a":1} is emitted as "object":{"a":1}
            // rather than an escaped string; a null body omits the key, which fromJson reads back
            // as null.
            root.add("object", new JsonParser().parse(object));
        }
        return root;
    }

    public Operation getOperation() {
        return operation;
    }

    public String getBucket() {
        return bucket;
    }

    public String getObject() {
        return object;
    }


    public String getId() {
        return id;
    }

    public Long getVersion() {
        return version;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (!(o instanceof ObjectUpdate))
            return false;
        ObjectUpdate that = (ObjectUpdate) o;
        return Objects.equals(operation, that.operation) &&
                Objects.equals(bucket, that.bucket) &&
                Objects.equals(id, that.id) &&
                Objects.equals(version, that.version) &&
                Objects.equals(object, that.object);
    }

    @Override
    public int hashCode() {
        // Hashes only the body, which agrees with equals since equal updates have equal bodies;
        // every update without a body hashes to 0.
        return object == null ? 0 : object.hashCode();
    }
}
