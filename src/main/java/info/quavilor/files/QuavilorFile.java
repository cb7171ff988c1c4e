/*
 * Pairs file metadata with the file's content, supplied either as a ReadableStream or as a java.io
 * InputStream. Each constructor sets one of the two stream fields and leaves the other null. The
 * matching getter throws IllegalStateException for the form that was not supplied, so callers must
 * know which form an instance was built with.
 */
package info.quavilor.files;

import info.quavilor.common.typesystem.Bucket;
import info.quavilor.common.typesystem.ObjectAcl;
import info.quavilor.common.typesystem.ObjectId;
import info.quavilor.common.typesystem.Version;
import info.quavilor.rest.conversion.ContentType;

import java.io.InputStream;

public class QuavilorFile extends QuavilorFileMetadata {
    private final ReadableStream readableStream;
    private final InputStream javaInputStream;

    /**
     * Copies bucket, id, version, length, content type and ACL out of the given metadata instead
     * of keeping the metadata object.
     */
    public QuavilorFile(QuavilorFileMetadata fileMetadata, ReadableStream readableStream) {
        this(fileMetadata.getBucket(), fileMetadata.getId(), fileMetadata.getVersion(), fileMetadata.getLength(), fileMetadata.getContentType(), fileMetadata.getAcl(), readableStream);
    }

    public QuavilorFile(Bucket bucket, ObjectId id, Version version, long length, ContentType contentType, ObjectAcl acl, ReadableStream readableStream) {
        super(bucket, id, version, length, contentType, acl);
        this.readableStream = readableStream;
        this.javaInputStream = null;
    }

    public QuavilorFile(QuavilorFileMetadata fileMetadata, InputStream inputStream) {
        this(fileMetadata.getBucket(), fileMetadata.getId(), fileMetadata.getVersion(), fileMetadata.getLength(), fileMetadata.getContentType(), fileMetadata.getAcl(), inputStream);
    }

    public QuavilorFile(Bucket bucket, ObjectId id, Version version, long length, ContentType contentType, ObjectAcl acl, InputStream inputStream) {
        super(bucket, id, version, length, contentType, acl);
        this.readableStream = null;
        this.javaInputStream = inputStream;
    }

    /**
     * Also throws when the constructor received a null ReadableStream, since null is what marks
     * this form as absent.
     */
    public ReadableStream getReadableStream() {
        if (readableStream == null) {
            throw new IllegalStateException("Readable stream not available");
        }
        return readableStream;
    }

    /**
     * Same rule for the InputStream form: a null stream passed in makes this throw rather than
     * return null.
     */
    public InputStream getInputStream() {
        if (javaInputStream == null) {
            throw new IllegalStateException("Input stream not available");
        }
        return javaInputStream;
    }

}
