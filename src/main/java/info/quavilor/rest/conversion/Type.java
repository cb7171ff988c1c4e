/*
 * Root type for visitor dispatch: accept receives a TypeVisitor that processes this type.
 */
package info.quavilor.rest.conversion;

public interface Type {
    void accept(TypeVisitor visitor);
}
