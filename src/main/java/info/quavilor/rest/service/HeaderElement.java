/*
 * Holds the name, description and value class of one request header in final fields, set once by
 * the constructor and read back through getters.
 */
package info.quavilor.rest.service;

/**
 * A request header of a REST method.
 */
public class HeaderElement {
    private final String name;
    private final String description;
    private final Class<?> type;

    public HeaderElement(String name, String description, Class<?> type) {
        this.name = name;
        this.description = description;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public Class<?> getType() {
        return type;
    }
}
