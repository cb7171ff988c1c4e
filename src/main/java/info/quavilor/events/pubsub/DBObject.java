/*
 * Identifies one stored object by id and version as an immutable value whose hash is computed once
 * in the constructor. equals and hashCode let it live in sets such as the one in QueryResult, and
 * computePartition maps it to a partition from the id alone.
 */
package info.quavilor.events.pubsub;

import info.quavilor.pluggable.types.data.VersionedRef;
import info.quavilor.util.HashHelper;

import java.util.Objects;

public class DBObject {

    private final String id;
    private final Long version;
    private final int hash;

    @SuppressWarnings("unused")
    private DBObject() {
        this.id = null;
        this.version = null;
        this.hash = -1;
    }

    public DBObject(String id, long version) {

        // Rejected here so that computePartition, which passes the id on, gets a non-null key for
        // objects built this way.
        if (id == null) {
            throw new IllegalArgumentException("ID must not be null!");
        }

        this.id = id;
        this.version = version;
        this.hash = Objects.hash(id, version);
    }

    public DBObject(VersionedRef obj) {
        this(obj.getId().getKey(), obj.getVersion().getAsLong());
    }

    @Override
    public String toString() {
        return "{object " + getId() + ", v" + getVersion() + "}";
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
        if (o == null || getClass() != o.getClass())
            return false;

        // Compares the cached hashes first, so most unequal pairs, for example "a" v3 against "a"
        // v4, are turned away without comparing strings.
        if (hashCode() != o.hashCode())
            return false;

        DBObject dbObject = (DBObject) o;

        if (getId() != null ? getId().hashCode() != dbObject.getId().hashCode() || !getId().equals(dbObject.getId()) : dbObject.getId() != null)
            return false;
        return getVersion() != null ? getVersion().equals(dbObject.getVersion()) : dbObject.getVersion() == null;

    }

    @Override
    public int hashCode() {
        return hash;
    }

    /**
     * Only the id is hashed, so all versions of one object land in the same partition;
     * ObjectUpdate calls the same static method.
     */
    public int computePartition(int numPartitions) {
        return computePartition(id, numPartitions);
    }


    public static int computePartition(String id, int numPartitions) {
        return HashHelper.computePartition(id, numPartitions);
    }
}
