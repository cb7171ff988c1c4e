/*
 * Typed getters and setters for an application log entry; each passes a field name to OObject's
 * getValue or setValue, which look the name up in the object's class schema and read or write the
 * shared value store.
 */
package info.quavilor.pluggable.types.data;

import com.google.gson.JsonObject;

import info.quavilor.common.typesystem.ObjectRef;

import java.time.LocalDateTime;

public interface OAppLog extends OObject {

    /**
     * The return type comes only from an unchecked generic cast, so a stored value of another type
     * fails with ClassCastException at the caller.
     */
    public default LocalDateTime getDate() {
        return getValue("date");
    }

    public default void setDate(LocalDateTime date) {
        setValue("date", date);
    }

    public default String getMessage() {
        return getValue("message");
    }

    public default void setMessage(String message) {
        setValue("message", message);
    }

    public default String getLevel() {
        return getValue("level");
    }

    public default void setLevel(String level) {
        setValue("level", level);
    }

    public default ObjectRef getDevice() {
        return getValue("device");
    }

    public default void setDevice(ObjectRef ref) {
        setValue("device", ref);
    }

    /**
     * Returns a reference, not a loaded object, matching the user field that the AppLog class
     * types with the User class.
     */
    public default ObjectRef getUser() {
        return getValue("user");
    }

    public default void setUser(ObjectRef ref) {
        setValue("user", ref);
    }

    public default JsonObject getData() {
        return getValue("data");
    }

    public default void setData(JsonObject data) {
        setValue("data", data);
    }

}
