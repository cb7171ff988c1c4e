/*
 * Extends the simple entry visitor with one callback that receives a document's reference, version
 * and access list.
 */
package info.quavilor.rest.conversion;

import info.quavilor.common.typesystem.ObjectAcl;
import info.quavilor.common.typesystem.ObjectRef;
import info.quavilor.common.typesystem.Version;

public interface DocumentVisitor extends EntryVisitor.SimpleEntryVisitor {
    void visitMetadata(ObjectRef ref, Version version, ObjectAcl acl);
}
