/*
 * Defines a reference to a stored item by bucket, id, path and type; parse reads a string as an
 * unversioned VersionedRef.
 */
package info.quavilor.pluggable.types.data;

import info.quavilor.common.typesystem.Bucket;
import info.quavilor.common.typesystem.ObjectId;
import info.quavilor.common.typesystem.Version;

public interface Ref {
    static Ref parse(String ref) {
        return VersionedRef.parse(ref, Version.NONE);
    }

    Bucket getBucket();

    ObjectId getId();

    String getAsPath();

    String getType();
}
