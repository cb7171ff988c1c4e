/*
 * Converts a RestException to a JSON object and back. Writing puts in the message, status and
 * reason, then each non-static, non-transient field declared by the subclasses below
 * RestException, each converted by its declared type. When debug output is on, it also writes the
 * class name, stack trace and cause chain. Reading picks the exception type from "className" if it
 * is there, otherwise from "reason" or the status alone. It then fills the subclass fields from
 * JSON members with the same names. A field that fails to read or convert is skipped in both
 * directions.
 */
package info.quavilor.rest.conversion.json;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import info.quavilor.common.error.RemoteException;
import info.quavilor.rest.conversion.Accept;
import info.quavilor.rest.conversion.Context;
import info.quavilor.rest.conversion.Converter;
import info.quavilor.rest.error.RestException;
import info.quavilor.rest.service.EntityType;
import info.quavilor.rest.util.ClassUtil;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

@Accept("application/json")
public class JsonRestExceptionConverter extends Converter<RestException, JsonElement> {

    public static final String PACKAGE_NAME = "info.quavilor.common.error";

    static {
        // Runs once at class initialization, handing this package name to RestException before
        // either direction can call RestException.create.
        RestException.load(PACKAGE_NAME);
    }

    @Override
    public JsonElement toFormat(Context context, RestException source, Class<?>[] genericParams) {
        JsonObject root = toFormat(source);
        root.addProperty("status", source.getStatusCode());
        root.addProperty("reason", source.getReason());

        Class<?> cls = source.getClass();
        // Stops before RestException itself, so its own fields are not written by reflection;
        // status and reason are added above instead. A plain RestException skips the loop
        // entirely.
        while (!cls.equals(RestException.class)) {
            Field[] fields = cls.getDeclaredFields();
            for (Field field : fields) {
                int mod = field.getModifiers();
                if (Modifier.isStatic(mod) || Modifier.isTransient(mod)) continue;
                try {
                    field.setAccessible(true);
                    EntityType<?> fieldType = new EntityType(field.getType(), ClassUtil.getGenericArguments(field));
                    JsonElement value = toFormat(context, fieldType, field.get(source));
                    // Subclass fields are visited first, so a superclass field with the same name
                    // replaces the member, as can a field named "status" or "message".
                    root.add(field.getName(), value);
                } catch (Exception e) {
                    //ignore
                }
            }
            cls = cls.getSuperclass();
        }
        return root;
    }

    private JsonObject toFormat(Throwable e) {
        JsonObject root = new JsonObject();
        root.addProperty("message", e.getMessage());
        // "className" is written only here, and toObject uses that member to tell a debug payload
        // from a plain one.
        if (isDebugEnabled()) {
            root.addProperty("className", e.getClass().getName());
            JsonArray stackTrace = new JsonArray();
            for (StackTraceElement element : e.getStackTrace()) {
                JsonObject el = new JsonObject();
                // A null file name is left out rather than written; the reader turns a missing
                // "fileName" back into null.
                if (element.getFileName() != null) {
                    el.addProperty("fileName", element.getFileName());
                }
                el.addProperty("className", element.getClassName());
                el.addProperty("methodName", element.getMethodName());
                el.addProperty("lineNumber", element.getLineNumber());
                stackTrace.add(el);
            }
            root.add("stackTrace", stackTrace);
            if (e.getCause() != null) {
                // Recurses down the cause chain, so each cause nests one level deeper under
                // "cause".
                root.add("cause", toFormat(e.getCause()));
            }
        }
        return root;
    }

    @Override
    public RestException toObject(Context context, JsonElement source, Class<?>[] genericParams) {
        JsonObject root = source.getAsJsonObject();

        RestException ex;
        int status = root.get("status").getAsInt();

        if (root.has("className")) {
            RemoteException wrapper = toObject(root);
            // Takes the original class name, message and cause from the rebuilt RemoteException
            // chain.
            ex = RestException.create(wrapper.getClassName(), status, wrapper.getMessage(), wrapper.getCause());
            ex.setStackTrace(wrapper.getStackTrace());
        } else {
            String reason = root.has("reason") ? root.get("reason").getAsString() : null;
            // A missing member and a JSON null both give a null message.
            String message = root.has("message") && !root.get("message").isJsonNull() ? root.get("message").getAsString() : null;
            if (reason != null) {
                // Spaces are removed so a reason such as "Not Found" becomes the name "NotFound".
                ex = RestException.create(reason.replaceAll(" ", ""), status, message, null);
            } else {
                ex = RestException.create(status, message, null);
            }
        }

        Class<?> cls = ex.getClass();
        while (!cls.equals(RestException.class)) {
            Field[] fields = cls.getDeclaredFields();
            for (Field field : fields) {
                int mod = field.getModifiers();
                if (Modifier.isStatic(mod) || Modifier.isTransient(mod)) continue;
                try {
                    field.setAccessible(true);
                    EntityType<?> fieldType = new EntityType(field.getType(), ClassUtil.getGenericArguments(field));
                    // A subclass field with no matching JSON member is looked up as null here, and
                    // any conversion or set failure leaves the field as create set it.
                    Object value = toObject(context, fieldType, root.get(field.getName()));
                    field.set(ex, value);
                } catch (Exception e) {
                    //ignore
                }
            }
            cls = cls.getSuperclass();
        }
        return ex;
    }

    /**
     * Rebuilds the debug payload as a chain of RemoteException. Causes are built first, from the
     * innermost outward.
     */
    private RemoteException toObject(JsonObject root) {
        RemoteException cause = null;
        if (root.has("cause")) {
            cause = toObject(root.getAsJsonObject("cause"));
        }
        JsonArray stackTrace = root.getAsJsonArray("stackTrace");
        StackTraceElement[] elements = new StackTraceElement[stackTrace.size()];
        for (int i = 0; i < stackTrace.size(); i++) {
            JsonObject el = stackTrace.get(i).getAsJsonObject();
            String fileName = el.has("fileName") ? el.get("fileName").getAsString() : null;
            String className = el.get("className").getAsString();
            String methodName = el.get("methodName").getAsString();
            int lineNumber = el.get("lineNumber").getAsInt();
            // StackTraceElement takes the file name third, after the method name, unlike the order
            // of the JSON members.
            elements[i] = new StackTraceElement(className, methodName, fileName, lineNumber);
        }
        String className = root.get("className").getAsString();
        String message = root.has("message") && !root.get("message").isJsonNull() ? root.get("message").getAsString() : null;
        RemoteException e = new RemoteException(className, message, cause);
        e.setStackTrace(elements);
        return e;
    }
}
