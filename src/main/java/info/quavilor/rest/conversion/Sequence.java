/*
 * A Type whose accept must be implemented, declared abstract again here.
 */
package info.quavilor.rest.conversion;

public interface Sequence extends Type {

    @Override
    void accept(TypeVisitor visitor);
}
