/*
 * Carries the descriptive data of a stored file (bucket, id, version, byte length, content type
 * and access list) and exposes it through the VersionedRef and AclProtected views. Id, version,
 * length, content type and ACL can be changed after construction, but the bucket cannot. The
 * FileRef and five-argument constructors both delegate to the six-argument one.
 */
package info.quavilor.files;

import info.quavilor.common.typesystem.AclProtected;
import info.quavilor.common.typesystem.Bucket;
import info.quavilor.common.typesystem.ObjectAcl;
import info.quavilor.common.typesystem.ObjectId;
import info.quavilor.common.typesystem.Version;
import info.quavilor.pluggable.types.data.VersionedRef;
import info.quavilor.rest.conversion.ContentType;

public class QuavilorFileMetadata implements VersionedRef, AclProtected {
    private Bucket bucket;
    private ObjectId id;
    private Version version;
    private long length;
    private ContentType contentType;
    private ObjectAcl acl;

    public QuavilorFileMetadata(FileRef ref, long length, ContentType contentType, ObjectAcl acl) {
        this(ref.getBucket(), ref.getId(), ref.getVersion(), length, contentType, acl);
    }

    public QuavilorFileMetadata(Bucket bucket, ObjectId id, Version version, long length, ContentType contentType) {
        // When no ACL is given, ObjectAcl.createDefault() supplies one.
        this(bucket, id, version, length, contentType, ObjectAcl.createDefault());
    }

    public QuavilorFileMetadata(Bucket bucket, ObjectId id, Version version, long length, ContentType contentType,
                               ObjectAcl acl) {
        this.bucket = bucket;
        this.id = id;
        this.version = version;
        this.length = length;
        this.contentType = contentType;
        this.acl = acl;
    }

    public FileRef getRef() {
        // A new FileRef is built from the current fields on each call, so a ref taken before setId
        // or setVersion keeps the old id and version.
        return new FileRef(bucket, id, version);
    }

    @Override
    public ObjectAcl getAcl() {
        return acl;
    }

    public ContentType getContentType() {
        return contentType;
    }

    public void setContentType(ContentType contentType) {
        this.contentType = contentType;
    }

    public long getLength() {
        return length;
    }

    public void setLength(long length) {
        this.length = length;
    }

    public void setVersion(Version version) {
        this.version = version;
    }

    public void setId(ObjectId id) {
        this.id = id;
    }

    public void setAcl(ObjectAcl acl) {
        this.acl = acl;
    }

    @Override
    public Version getVersion() {
        return version;
    }

    @Override
    public Bucket getBucket() {
        return bucket;
    }

    @Override
    public ObjectId getId() {
        return id;
    }

    @Override
    public String getAsPath() {
        // Joins the bucket's file path and the id's key with a slash; for example, a bucket path
        // docs and key a.txt give docs/a.txt.
        return bucket.getAsFilePath() + "/" + id.getKey();
    }

    @Override
    public String getType() {
        // Returns the constant file for every instance, whatever its fields hold.
        return "file";
    }
}
