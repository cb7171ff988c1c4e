package info.quavilor.rest.conversion;

public interface Document {
    /**
     * Accept a visitor
     */
    void accept(DocumentVisitor visitor);
}
