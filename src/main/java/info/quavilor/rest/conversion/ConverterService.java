package info.quavilor.rest.conversion;

import info.quavilor.rest.error.RestException;
import info.quavilor.rest.service.EntityType;
import info.quavilor.rest.util.ClassUtil;
import info.quavilor.rest.util.Inject;
import info.quavilor.rest.util.Module;
import info.quavilor.util.QuavilorRegistry;

import java.lang.reflect.Modifier;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;

/**
 * Holds the converters of each format, keyed by the representation and the Java type they convert. The formats are
 * the classes of the format package; the text/plain converters, which have no format class, are served here.
 */
public class ConverterService {
    private static final String FORMAT_PACKAGE = "info.quavilor.rest.conversion.format";
    private static final String STRING_PACKAGE = "info.quavilor.rest.conversion.string";

    private final Module module;
    private final Map<Class<?>, ConverterFormat<?>> formats = new HashMap<>();
    private final Map<Class<?>, Map<Class<?>, Class<?>>> converterClasses = new HashMap<>();
    private final Map<Class<?>, Converter<?, ?>> converters = new HashMap<>();
    private boolean debugEnabled;

    @Inject
    public ConverterService(QuavilorRegistry registry) {
        this.module = registry.getModule();
        for (Class<?> cls : ClassUtil.getPackageClasses(FORMAT_PACKAGE)) {
            if (ConverterFormat.class.isAssignableFrom(cls) && !Modifier.isAbstract(cls.getModifiers())) {
                ConverterFormat<?> format = (ConverterFormat<?>) module.moduleInstance(cls);
                format.setConverterService(this);
                Class<?> representation = ClassUtil.getGenericArguments(ConverterFormat.class, cls)[0];
                formats.put(representation, format);
                addConverters(representation, format.converterPackage);
            }
        }
        addConverters(String.class, STRING_PACKAGE);
    }

    private void addConverters(Class<?> representation, String converterPackage) {
        Map<Class<?>, Class<?>> classes = converterClasses.computeIfAbsent(representation, r -> new HashMap<>());
        for (Class<?> cls : ClassUtil.getPackageClasses(converterPackage)) {
            if (Converter.class.isAssignableFrom(cls) && !Modifier.isAbstract(cls.getModifiers())) {
                classes.put(ClassUtil.getGenericArguments(Converter.class, cls)[0], cls);
            }
        }
    }

    public boolean isDebugEnabled() {
        return debugEnabled;
    }

    /**
     * Switches the debug output of the converters on, such as the stack traces of errors.
     */
    public void setDebugEnabled(boolean debugEnabled) {
        this.debugEnabled = debugEnabled;
    }

    @SuppressWarnings("unchecked")
    public <F> ConverterFormat<F> getFormat(Class<F> representation) {
        ConverterFormat<F> format = (ConverterFormat<F>) formats.get(representation);
        if (format == null) {
            throw new IllegalArgumentException("No format is available for " + representation.getName());
        }
        return format;
    }

    /**
     * @return The converter of the type, or of its nearest supertype, to the representation; an array type without a
     * converter of its own takes the one of Object[].
     */
    @SuppressWarnings("unchecked")
    public synchronized <T, F> Converter<T, F> getConverter(Class<F> representation, Class<?> type) {
        Map<Class<?>, Class<?>> classes = converterClasses.get(representation);
        if (classes == null) {
            throw new IllegalArgumentException("No format is available for " + representation.getName());
        }
        Class<?> converterClass = null;
        Deque<Class<?>> types = new ArrayDeque<>();
        types.add(type.isArray() && !classes.containsKey(type) ? Object[].class : type);
        while (converterClass == null && !types.isEmpty()) {
            Class<?> cls = types.poll();
            converterClass = classes.get(cls);
            if (cls.getSuperclass() != null) {
                types.add(cls.getSuperclass());
            }
            types.addAll(Arrays.asList(cls.getInterfaces()));
        }
        if (converterClass == null) {
            throw new IllegalArgumentException("No converter is available for " + type.getName() + " to " + representation.getName());
        }
        Converter<T, F> converter = (Converter<T, F>) converters.get(converterClass);
        if (converter == null) {
            converter = (Converter<T, F>) module.moduleInstance(converterClass);
            converter.init(this, representation, (ConverterFormat<F>) formats.get(representation));
            converters.put(converterClass, converter);
        }
        return converter;
    }

    <F> F convertToFormat(Context context, Class<F> representation, EntityType<?> type, Object value) throws RestException {
        Converter<Object, F> converter = getConverter(representation, type.getRawType());
        return converter.toFormat(context, value, typeArguments(type));
    }

    <R, F> R convertToObject(Context context, Class<F> representation, EntityType<?> type, F value) throws RestException {
        Converter<R, F> converter = getConverter(representation, type.getRawType());
        return converter.toObject(context, value, typeArguments(type));
    }

    private static Class<?>[] typeArguments(EntityType<?> type) {
        Class<?>[] arguments = type.getActualTypeArguments();
        if (arguments.length == 0 && type.getRawType().isArray()) {
            return new Class<?>[]{type.getRawType().getComponentType()};
        }
        return arguments;
    }

    /**
     * Converts a value to its representation; a {@link RestException} is thrown wrapped in a RuntimeException.
     */
    public <T, F> F toRepresentation(Context context, EntityType<T> type, Class<F> representation, T value) {
        try {
            return convertToFormat(context, representation, type, value);
        } catch (RestException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Converts a representation to its value; a {@link RestException} is thrown wrapped in a RuntimeException.
     */
    public <T, F> T toObject(Context context, Class<F> representation, EntityType<T> type, F value) {
        try {
            return convertToObject(context, representation, type, value);
        } catch (RestException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Converts a value to text/plain; a String stays as it is.
     */
    public <T> String toString(Context context, Class<T> type, T value) {
        if (type == String.class) {
            return (String) value;
        }
        return toRepresentation(context, new EntityType<>(type), String.class, value);
    }

    /**
     * Converts text/plain to a value; a String stays as it is.
     */
    public <T> T toObject(Context context, Class<T> type, String value) {
        if (type == String.class) {
            return type.cast(value);
        }
        return toObject(context, String.class, new EntityType<>(type), value);
    }
}
