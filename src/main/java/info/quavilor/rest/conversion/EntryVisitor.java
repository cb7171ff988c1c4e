/*
 * Receives the key/value pairs of a hash, passing keys either as a plain string or as a Type that
 * reports a string; each form forwards to the other, so an implementer overrides one.
 */
package info.quavilor.rest.conversion;

public interface EntryVisitor {
    default void visitEntry(Type key, Type value) {
        // Only a key that reports itself through visitString reaches the string form.
        key.accept(new TypeVisitor() {
            @Override
            public void visitString(String text) {
                EntryVisitor.this.visitEntry(text, value);
            }
        });
    }

    default void visitEntry(String key, Type value) {
        visitEntry(keyVisitor -> keyVisitor.visitString(key), value);
    }


    interface SimpleEntryVisitor extends EntryVisitor {
        @Override
        void visitEntry(String key, Type value);
    }
}
