/*
 * Exposes itself to callers only through accept, which takes an EntryVisitor.
 */
package info.quavilor.rest.conversion;

public interface Hash {
    void accept(EntryVisitor visitor);
}
