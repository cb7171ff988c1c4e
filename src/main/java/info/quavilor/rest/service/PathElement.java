package info.quavilor.rest.service;

/**
 * One element of a REST method's path signature.
 */
public class PathElement {
    /**
     * PATH is a literal segment, VARIABLE a path variable, MATRIX a matrix parameter, QUERY a query parameter.
     */
    public enum Type {
        PATH, VARIABLE, MATRIX, QUERY
    }

    private final Type type;
    private final String name;
    private final String description;
    private final Class<?> valueType;
    private final String defaultValue;
    private final boolean optional;

    public PathElement(Type type, String name, String description, Class<?> valueType, String defaultValue,
                       boolean optional) {
        this.type = type;
        this.name = name;
        this.description = description;
        this.valueType = valueType;
        this.defaultValue = defaultValue;
        this.optional = optional;
    }

    public Type getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public Class<?> getValueType() {
        return valueType;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public boolean isOptional() {
        return optional;
    }
}
