/*
 * Records one executed transaction: its id, the objects read, written, partially updated and
 * deleted, and its version. All six values are set once in the constructor and are only read
 * through getters.
 */
package info.quavilor.common.typesystem;

import info.quavilor.pluggable.types.data.OObject;

import java.util.List;

/**
 * A transaction results from one transaction execution, containing all operations performed on the database.
 */
public class TransactionLog {

    private final String tid;

    private final List<ObjectRef> readSet;
    private final List<OObject> writeSet;

    private final List<PartialUpdate> partialUpdates;

    private final List<ObjectRef> deleteSet;

    private final Version version;

    /**
     * Every argument is stored as given. Unlike TransactionCommitInfo, null sets are not replaced
     * by empty lists, so these getters may return null.
     */
    public TransactionLog(String tid, List<ObjectRef> readSet, List<OObject> writeSet,
            List<PartialUpdate> partialUpdates, List<ObjectRef> deleteSet, Version version) {
        this.tid = tid;
        this.writeSet = writeSet;
        this.readSet = readSet;
        this.partialUpdates = partialUpdates;
        this.deleteSet = deleteSet;
        this.version = version;
    }

    public String getTid() {
        return tid;
    }

    public List<OObject> getWriteSet() {
        return writeSet;
    }

    public List<ObjectRef> getReadSet() {
        return readSet;
    }

    public List<ObjectRef> getDeleteSet() {
        return deleteSet;
    }

    public List<PartialUpdate> getPartialUpdates() {
        return partialUpdates;
    }

    public Version getVersion() {
        return version;
    }
}
