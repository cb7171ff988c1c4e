/*
 * Collects the update operations to apply to the object named by ref, kept in the order they were
 * added.
 */
package info.quavilor.common.typesystem;

import java.util.ArrayList;
import java.util.List;

public class PartialUpdate {

    private final ObjectRef ref;
    private final List<UpdateOperation> updateOperations;

    public PartialUpdate(ObjectRef ref) {
        this.ref = ref;
        this.updateOperations = new ArrayList<>();
    }

    public PartialUpdate(ObjectRef ref, List<UpdateOperation> updateOperations) {
        this.ref = ref;
        // Stores the caller's list itself rather than a copy, so later addUpdateOperation calls
        // append to that same list.
        this.updateOperations = updateOperations;
    }

    public ObjectRef getRef() {
        return ref;
    }

    public List<UpdateOperation> getUpdateOperations() {
        return updateOperations;
    }

    public void addUpdateOperation(UpdateOperation operation) {
        updateOperations.add(operation);
    }
}
