/*
 * Keeps conversion arguments in a map by name. getArgument returns the default both when an
 * argument was never set and when it was set to null.
 */
package info.quavilor.rest.conversion;

import java.util.HashMap;
import java.util.Map;

public class SimpleContext implements Context {
    private final Map<String, Object> arguments = new HashMap<>();

    @Override
    public void setArgument(String name, Object value) {
        arguments.put(name, value);
    }

    @Override
    public <T> T getArgument(String name) {
        return getArgument(name, null);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getArgument(String name, T defaultValue) {
        Object value = arguments.get(name);
        // The cast is unchecked, so a wrong type only fails with ClassCastException where the
        // caller assigns the result.
        return value == null ? defaultValue : (T) value;
    }
}
