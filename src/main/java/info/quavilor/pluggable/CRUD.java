package info.quavilor.pluggable;

import info.quavilor.common.error.BucketNotFound;
import info.quavilor.common.error.ObjectExists;
import info.quavilor.common.error.ObjectNotFound;
import info.quavilor.common.error.ObjectOutOfDate;
import info.quavilor.common.error.PermissionDenied;
import info.quavilor.common.typesystem.Bucket;
import info.quavilor.common.typesystem.Message;
import info.quavilor.common.typesystem.ObjectRef;
import info.quavilor.common.typesystem.UserInfo;
import info.quavilor.common.typesystem.Version;
import info.quavilor.pluggable.types.data.OObject;
import info.quavilor.pluggable.types.data.Ref;
import info.quavilor.pluggable.types.data.VersionedRef;

import java.util.List;
import java.util.stream.Stream;

public interface CRUD {

    /**
     * Queries all objects in a class.
     *
     * @param bucket Bucket to issue the query against
     * @param start  the index to start
     * @param limit  the upper bound of objects the method will return
     */
    List<? extends Ref> list(Bucket bucket, int start, int limit) throws BucketNotFound;

    /**
     * Loads an object from the data store.
     *
     * @throws ObjectNotFound    if there is no object with this id
     * @throws ObjectOutOfDate   if the object specified using an rid doesn't exists anymore
     */
    OObject load(ObjectRef objectRef, UserInfo userInfo) throws ObjectNotFound, ObjectOutOfDate, BucketNotFound;

    /**
     * Each message is completed on its own. Any exception, checked or not, fails only that
     * message, and the rest of the stream is still processed.
     */
    default void loadAll(Stream<Message<Void, OObject>> messages) {
        messages.forEach(msg -> {
            try {
                msg.complete(load(msg.getObjectRef(), msg.getUserInfo()));
            } catch (Exception e) {
                msg.completeExceptionally(e);
            }
        });
    }

    /**
     * Revalidates the object: returns a ref if one of the specified versions is still valid, otherwise the currently
     * stored object.
     * @throws ObjectNotFound if the object cannot be found
     */
    default VersionedRef revalidate(ObjectRef objectRef, UserInfo userInfo) throws ObjectNotFound {
        try {
            // Loads with Version.NONE instead of the caller's versions, so the stored object's
            // current version can be compared against each of them.
            OObject obj = load(ObjectRef.of(objectRef.getBucket(), objectRef.getId(), Version.NONE), userInfo);
            // The first caller version equal to the stored one wins. A plain ref carrying that
            // version is returned instead of the full object.
            for (Version version : objectRef.getVersions()) {
                if (version.eq(obj.getVersion())) {
                    return ObjectRef.of(objectRef.getBucket(), objectRef.getId(), version);
                }
            }
            // No version matched, so the loaded object itself is returned as the fresh ref.
            return obj;
        } catch (ObjectOutOfDate | BucketNotFound e) {
            // Wrapped unchecked because the signature declares only ObjectNotFound. The batch
            // variant then fails the message with this wrapper, not the original exception.
            throw new RuntimeException(e);
        }
    }

    /**
     * Same per-message error handling as loadAll.
     */
    default void revalidateAll(Stream<Message<Void, VersionedRef>> messages) {
        messages.forEach(msg -> {
            try {
                msg.complete(revalidate(msg.getObjectRef(), msg.getUserInfo()));
            } catch (Exception e) {
                msg.completeExceptionally(e);
            }
        });
    }

    /**
     * Inserts a new object with a unique ID in the datastore, the id may not already exist.
     *
     * @param ref  reference
     * @param oObject data object
     */
    OObject insert(ObjectRef ref, OObject oObject, UserInfo userInfo) throws ObjectExists;

    default void insertAll(Stream<Message<OObject, OObject>> messages) {
        messages.forEach(msg -> {
            try {
                msg.complete(insert(msg.getObjectRef(), msg.getData(), msg.getUserInfo()));
            } catch (Exception e) {
                msg.completeExceptionally(e);
            }
        });
    }

    OObject update(ObjectRef objectRef, OObject oObject, UserInfo userInfo) throws ObjectOutOfDate, ObjectExists, PermissionDenied;

    default void updateAll(Stream<Message<OObject, OObject>> messages) {
        messages.forEach(msg -> {
            try {
                msg.complete(update(msg.getObjectRef(), msg.getData(), msg.getUserInfo()));
            } catch (Exception e) {
                msg.completeExceptionally(e);
            }
        });
    }

    void delete(ObjectRef objectRef, UserInfo userInfo) throws ObjectOutOfDate, PermissionDenied;

    default void deleteAll(Stream<Message<Void, Void>> messages) {
        messages.forEach(msg -> {
            try {
                delete(msg.getObjectRef(), msg.getUserInfo());
                // Completed with null only after delete returns. A failed delete completes the
                // message exceptionally instead.
                msg.complete(null);
            } catch (Exception e) {
                msg.completeExceptionally(e);
            }
        });
    }

    /**
     * Truncates a bucket, irrevocably.
     */
    void truncateBucket(Bucket bucket) throws PermissionDenied;

    Stream<OObject> exportBucket(Bucket bucket) throws PermissionDenied;

    void importBucket(Bucket bucket, Stream<OObject> oObjectStream, UserInfo userInfo) throws PermissionDenied;
}
