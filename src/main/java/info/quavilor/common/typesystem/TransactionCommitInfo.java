/*
 * Holds the read, write, partial-update and delete sets of a transaction for committing it, with
 * no transaction id or version. The constructor replaces each null set with an immutable empty
 * list, so every getter returns a non-null list that callers can iterate without checks.
 */
package info.quavilor.common.typesystem;

import info.quavilor.pluggable.types.data.OObject;

import java.util.Collections;
import java.util.List;

/**
 * A version of the transaction which only contains the information needed to commit the transaction into the database.
 * Missing sets are replaced by empty lists.
 */
public class TransactionCommitInfo {

    private final List<ObjectRef> readSet;

    private final List<OObject> writeSet;

    private final List<ObjectRef> deleteSet;

    private final List<PartialUpdate> partialUpdates;

    /**
     * The parameter order is read, write, partial updates, delete, which differs from the field
     * order. Non-null lists are stored exactly as passed, without copying.
     */
    public TransactionCommitInfo(List<ObjectRef> readSet, List<OObject> writeSet, List<PartialUpdate> partialUpdates, List<ObjectRef> deleteSet) {
        if (partialUpdates != null) {
            this.partialUpdates = partialUpdates;
        } else {
            // Collections.emptyList() is immutable, so adding to a set that was passed as null
            // throws UnsupportedOperationException.
            this.partialUpdates = Collections.emptyList();
        }
        if (readSet != null) {
            this.readSet = readSet;
        } else {
            this.readSet = Collections.emptyList();
        }
        if (writeSet != null) {
            this.writeSet = writeSet;
        } else {
            this.writeSet = Collections.emptyList();
        }
        if (deleteSet != null) {
            this.deleteSet = deleteSet;
        } else {
            this.deleteSet = Collections.emptyList();
        }
    }

    public List<ObjectRef> getReadSet() {
        return readSet;
    }

    public List<OObject> getWriteSet() {
        return writeSet;
    }

    public List<ObjectRef> getDeleteSet() {
        return deleteSet;
    }

    public List<PartialUpdate> getPartialUpdates() {
        return partialUpdates;
    }

}
