package info.quavilor.rest.service;

/**
 * The runtime description of a possibly parameterized entity type: its raw class and the classes of its type
 * arguments.
 *
 * @param <T> The described type.
 */
public class EntityType<T> {
    public static final Class<?>[] EMPTY_GENERIC_ARRAY = new Class<?>[0];

    private final Class<?> rawType;
    private final Class<?>[] typeArguments;

    public EntityType(Class<?> rawType, Class<?>... typeArguments) {
        this.rawType = rawType;
        this.typeArguments = typeArguments;
    }

    public Class<?> getRawType() {
        return rawType;
    }

    public Class<?>[] getActualTypeArguments() {
        return typeArguments;
    }
}
