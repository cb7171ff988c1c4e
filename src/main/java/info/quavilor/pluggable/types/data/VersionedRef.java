/*
 * Parses a reference string by its prefix into an object or file reference that carries a version.
 */
package info.quavilor.pluggable.types.data;

import info.quavilor.common.typesystem.ObjectRef;
import info.quavilor.common.typesystem.Version;
import info.quavilor.files.FileRef;

public interface VersionedRef extends Ref {
    static VersionedRef parse(String ref, Version version) {
        // Object references cover both the /db/ and the /transaction/ paths. Any other prefix,
        // including a bare "/db" with no trailing slash, falls through to the exception.
        if (ref.startsWith("/db/") || ref.startsWith("/transaction/")) {
            return ObjectRef.parse(ref, version);
        } else if (ref.startsWith("/file/")) {
            return FileRef.parse(ref, version);
        }

        throw new IllegalArgumentException("The reference " + ref + " is not valid.");
    }

    Version getVersion();
}
