/*
 * Holds a reference to a stored file as a bucket, an object id and either one version or a list of
 * versions, and converts between that reference and its "/file/<bucket>/<id>" path form. The parse
 * methods split a path string and pass the pieces to the constructors, which all lead to one
 * private constructor that checks the version rules; getAsPath builds the path again.
 */
package info.quavilor.files;

import info.quavilor.common.typesystem.Bucket;
import info.quavilor.common.typesystem.ObjectId;
import info.quavilor.common.typesystem.Version;
import info.quavilor.pluggable.types.data.VersionedRef;

import java.util.Collections;
import java.util.List;
import java.util.Objects;

public class FileRef implements VersionedRef {
    private final ObjectId id;
    private final Bucket bucket;
    private final Version version;

    /**
     * Not final: getVersions fills it on its first call when only a single version was given.
     */
    private List<Version> versions;

    public static FileRef parse(String id, Version version) {
        try {

            // Splits at the last slash, so "/file/docs/abc" gives key "abc" and leaves
            // "/file/docs"; with no slash pos is -1, substring(0, -1) throws, and the catch turns
            // that into IllegalArgumentException.
            int pos = id.lastIndexOf("/");
            String key = id.substring(pos + 1);
            id = id.substring(0, pos);

            // The prefix check runs on the remainder, and that whole string, prefix included, is
            // what Bucket.parse receives.
            if (!id.startsWith("/file/")) {
                throw new IllegalArgumentException("The FileID is invalid.");
            }

            return new FileRef(Bucket.parse(id), ObjectId.parse(key), version);
        } catch (IndexOutOfBoundsException e) {
            throw new IllegalArgumentException("The formatted objectId is invalid.", e);
        }
    }

    public static FileRef parse(String id) {
        return parse(id, Version.NONE);
    }

    public FileRef(Bucket bucket) {
        this(bucket, ObjectId.NEW, Version.NONE, null);
    }

    public FileRef(Bucket bucket, ObjectId id) {
        this(bucket, id, Version.NONE, null);
    }

    public FileRef(Bucket bucket, ObjectId id, Version version) {
        this(bucket, id, version, null);
    }

    public FileRef(Bucket bucket, ObjectId id, List<Version> versions) {
        this(bucket, id, null, versions);
    }

    /**
     * Only this constructor lets version be null; the list-taking constructor relies on that, so
     * getVersion then returns null.
     */
    private FileRef(Bucket bucket, ObjectId id, Version version, List<Version> versions) {
        this.bucket = Objects.requireNonNull(bucket);

        if (!id.isNew()) {
            if (versions != null) {
                if (versions.isEmpty()) {
                    versions.forEach(Objects::requireNonNull);
                }
            } else {
                Objects.requireNonNull(version);
            }
        } else {
            // A new id may carry only the none version: the single version is checked when
            // present, otherwise every list entry, so a new id with neither throws
            // NullPointerException here.
            if (version != null ? !version.isNone() : !versions.stream().allMatch(Version::isNone)) {
                throw new IllegalArgumentException("A new id can only be associated with the none version.");
            }
        }

        this.id = id;
        this.version = version;
        this.versions = versions;
    }

    @Override
    public Version getVersion() {
        return version;
    }

    public List<Version> getVersions() {
        // Wraps the single version in an immutable one-element list and caches it; a list given to
        // the constructor is returned as is.
        if (versions == null) {
            versions = Collections.singletonList(version);
        }

        return versions;
    }

    @Override
    public ObjectId getId() {
        return id;
    }

    @Override
    public Bucket getBucket() {
        return bucket;
    }

    @Override
    public String getAsPath() {
        // Produces the format parse accepts, e.g. bucket name "docs" and id "abc" give
        // "/file/docs/abc".
        return "/file/" + bucket.getName() + "/" + id.getAsString();
    }


    @Override
    public String getType() {
        return "file";
    }

    @Override
    public String toString() {
        return "Bucket: " + bucket + ", ID: " + id;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        FileRef that = (FileRef) o;

        // The version list takes no part in equality or hashCode, so refs built from different
        // lists with a null version compare equal.
        if (bucket != null ? !bucket.equals(that.bucket) : that.bucket != null) return false;
        if (id != null ? !id.equals(that.id) : that.id != null) return false;
        if (version != null ? !version.equals(that.version) : that.version != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = id != null ? id.hashCode() : 0;
        result = 31 * result + (bucket != null ? bucket.hashCode() : 0);
        result = 31 * result + (version != null ? version.hashCode() : 0);
        return result;
    }

}
