package info.quavilor.rest.error;

import info.quavilor.rest.util.ClassUtil;

import org.eclipse.jetty.http.HttpStatus;

import java.lang.reflect.Constructor;
import java.lang.reflect.Modifier;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * An exception that is answered to the client with its HTTP status code and reason phrase.
 */
public class RestException extends Exception {
    private static final Map<String, Class<? extends RestException>> EXCEPTIONS = new ConcurrentHashMap<>();

    static {
        load(RestException.class.getPackage().getName());
    }

    private final int statusCode;

    public RestException(int statusCode, String message) {
        super(message);
        this.statusCode = statusCode;
    }

    public RestException(int statusCode, String message, Throwable cause) {
        super(message, cause);
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }

    /**
     * @return The reason phrase: the class name with spaces between its words, or the HTTP reason phrase of the status
     * code for a plain {@link RestException}.
     */
    public String getReason() {
        if (getClass() == RestException.class) {
            return HttpStatus.getMessage(statusCode);
        }
        return getClass().getSimpleName().replaceAll("(?<=[a-z0-9])(?=[A-Z])", " ");
    }

    /**
     * Registers the concrete exception classes of a package, so that {@link #create(String, int, String, Throwable)}
     * can rebuild them by their simple or fully qualified name.
     */
    public static void load(String packageName) {
        for (Class<?> cls : ClassUtil.getPackageClasses(packageName)) {
            if (RestException.class.isAssignableFrom(cls) && !Modifier.isAbstract(cls.getModifiers())) {
                EXCEPTIONS.put(cls.getSimpleName(), cls.asSubclass(RestException.class));
                EXCEPTIONS.put(cls.getName(), cls.asSubclass(RestException.class));
            }
        }
    }

    /**
     * Creates the registered exception of the given class name, or else a plain exception with the status code.
     */
    public static RestException create(String className, int status, String message, Throwable cause) {
        Class<? extends RestException> cls = EXCEPTIONS.get(className);
        if (cls != null) {
            try {
                for (Constructor<?> constructor : cls.getConstructors()) {
                    Class<?>[] params = constructor.getParameterTypes();
                    if (params.length == 2 && params[0] == String.class && params[1] == Throwable.class) {
                        return (RestException) constructor.newInstance(message, cause);
                    }
                }
                RestException e = cls.getConstructor(String.class).newInstance(message);
                if (cause != null) {
                    e.initCause(cause);
                }
                return e;
            } catch (ReflectiveOperationException e) {
                //falls back to a plain exception
            }
        }
        return create(status, message, cause);
    }

    public static RestException create(int status, String message, Throwable cause) {
        return new RestException(status, message, cause);
    }
}
