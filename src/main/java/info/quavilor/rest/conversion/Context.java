package info.quavilor.rest.conversion;

/**
 * The named arguments of one conversion, e.g. {@code hidden_fields}, {@code bucket} or {@code schema}.
 */
public interface Context {
    void setArgument(String name, Object value);

    <T> T getArgument(String name);

    /**
     * @return The argument, or the default value when the argument is not set.
     */
    <T> T getArgument(String name, T defaultValue);
}
