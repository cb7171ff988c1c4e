/*
 * Applies update operations to a stored object and returns the resulting OObject.
 */
package info.quavilor.pluggable;

import info.quavilor.common.error.ObjectNotFound;
import info.quavilor.common.error.ObjectOutOfDate;
import info.quavilor.common.error.PermissionDenied;
import info.quavilor.common.typesystem.ObjectRef;
import info.quavilor.common.typesystem.UpdateOperation;
import info.quavilor.common.typesystem.UserInfo;
import info.quavilor.pluggable.types.data.OObject;
import info.quavilor.rest.error.BadRequest;

import java.util.Arrays;
import java.util.List;

public interface PartialUpdate {
    default OObject partialUpdate(ObjectRef objectRef, UpdateOperation updateOperation, UserInfo userInfo) throws BadRequest, ObjectOutOfDate, ObjectNotFound, PermissionDenied {
        // The single operation is wrapped in a fixed-size one-element list and passed to the list
        // overload, so implementers write only that method. An implementation that tries to add to
        // or remove from this list gets UnsupportedOperationException.
        return partialUpdate(objectRef, Arrays.asList(updateOperation), userInfo);
    }

    OObject partialUpdate(ObjectRef objectRef, List<UpdateOperation> updateOperations, UserInfo userInfo) throws BadRequest, ObjectOutOfDate, ObjectNotFound, PermissionDenied;
}
