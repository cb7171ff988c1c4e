package info.quavilor.rest.conversion;

import info.quavilor.rest.error.RestException;
import info.quavilor.rest.service.EntityType;
import info.quavilor.rest.util.ClassUtil;

/**
 * Converts a Java type to and from the representation of one format.
 *
 * @param <T> The Java type.
 * @param <F> The representation, e.g. a JsonElement.
 */
public abstract class Converter<T, F> {
    private ConverterService converterService;
    private Class<F> representation;
    private ConverterFormat<F> format;

    void init(ConverterService converterService, Class<F> representation, ConverterFormat<F> format) {
        this.converterService = converterService;
        this.representation = representation;
        this.format = format;
    }

    /**
     * @param genericParams The classes of the type arguments: the element class of a collection, stream or array at
     *                      [0], the key and value classes of a map at [0] and [1].
     */
    public abstract F toFormat(Context context, T source, Class<?>[] genericParams) throws RestException;

    public abstract T toObject(Context context, F source, Class<?>[] genericParams) throws RestException;

    public ConverterFormat<F> getFormat() {
        return format;
    }

    @SuppressWarnings("unchecked")
    public Class<T> getTargetClass() {
        return (Class<T>) ClassUtil.getGenericArguments(Converter.class, getClass())[0];
    }

    public boolean isDebugEnabled() {
        return converterService.isDebugEnabled();
    }

    /**
     * Converts a nested value with the converter of the same format.
     */
    public F toFormat(Context context, Class<?> type, Object value) throws RestException {
        return toFormat(context, new EntityType<>(type), value);
    }

    public F toFormat(Context context, EntityType<?> type, Object value) throws RestException {
        return converterService.convertToFormat(context, representation, type, value);
    }

    /**
     * Converts a nested value with the converter of the same format.
     */
    public <R> R toObject(Context context, Class<?> type, F value) throws RestException {
        return toObject(context, new EntityType<>(type), value);
    }

    public <R> R toObject(Context context, EntityType<?> type, F value) throws RestException {
        return converterService.convertToObject(context, representation, type, value);
    }
}
