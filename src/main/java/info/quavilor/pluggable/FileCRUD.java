/*
 * The storage-backend contract for files addressed by FileRef, with each call made for a given
 * UserInfo. download returns a whole QuavilorFile. upload returns a WritableStream for the caller
 * to fill, based on the given metadata. revalidate returns a VersionedRef for a ref.
 */
package info.quavilor.pluggable;

import info.quavilor.common.error.BucketNotFound;
import info.quavilor.common.error.ObjectNotFound;
import info.quavilor.common.error.ObjectOutOfDate;
import info.quavilor.common.error.PermissionDenied;
import info.quavilor.common.typesystem.Bucket;
import info.quavilor.common.typesystem.ObjectAcl;
import info.quavilor.common.typesystem.ObjectId;
import info.quavilor.common.typesystem.UserInfo;
import info.quavilor.files.FileRef;
import info.quavilor.files.QuavilorFile;
import info.quavilor.files.QuavilorFileMetadata;
import info.quavilor.files.WritableStream;
import info.quavilor.pluggable.types.data.VersionedRef;

import java.io.IOException;
import java.util.List;

public interface FileCRUD {
    QuavilorFile download(FileRef fileRef, UserInfo userInfo) throws IOException, ObjectNotFound, ObjectOutOfDate, BucketNotFound;
    WritableStream upload(QuavilorFileMetadata metadata, UserInfo userInfo) throws ObjectOutOfDate, PermissionDenied;
    void delete(FileRef fileRef, UserInfo userInfo) throws ObjectOutOfDate, PermissionDenied;

    VersionedRef revalidate(FileRef ref, UserInfo userInfo) throws IOException, ObjectNotFound, BucketNotFound;

    /**
     * The listing is paged by a starting ObjectId and a count limit.
     */
    List<FileRef> listFiles(Bucket bucket, ObjectId startId, int limit, UserInfo userInfo);

    void updateFileAcl(FileRef ref, ObjectAcl objectAcl, UserInfo userInfo) throws ObjectOutOfDate, PermissionDenied, ObjectNotFound;

    /**
     * Unlike the file operations above, deleteBucket takes no UserInfo.
     */
    void deleteBucket(Bucket bucket) throws BucketNotFound;
}
