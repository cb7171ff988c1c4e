/*
 * Holds one push notification (target device references, message text, optional subject and sound,
 * a badge count and an optional JSON payload) in final fields set by the constructor. toJson and
 * fromJson convert it to and from a flat JSON object, with devices stored as path strings.
 * Optional values are left out of the JSON when null and come back as null (or 0 for the badge)
 * when absent.
 */
package info.quavilor.predefined;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import info.quavilor.common.typesystem.ObjectRef;

import java.util.LinkedList;
import java.util.List;

public class PushMessage {
    private final String message;
    private final List<ObjectRef> devices;
    private final String subject;
    private final String sound;
    private final JsonObject data;
    private final int badge;

    public PushMessage(List<ObjectRef> devices, String message, String subject, String sound, int badge, JsonObject data) {
        this.message = message;
        this.devices = devices;
        this.subject = subject;
        this.sound = sound;
        this.data = data;
        this.badge = badge;
    }

    public String getMessage() {
        return message;
    }


    public List<ObjectRef> getDevices() {
        return devices;
    }

    public String getSubject() {
        return subject;
    }

    public String getSound() {
        return sound;
    }

    public JsonObject getData() {
        return data;
    }

    public int getBadge() {
        return badge;
    }

    /**
     * Subject, sound and data are written only when non-null, so fromJson's has() checks give them
     * back as null; message and badge are always written.
     */
    public JsonObject toJson() {
        JsonObject json = new JsonObject();
        if (getSubject() != null) json.addProperty("subject", getSubject());
        json.addProperty("message", getMessage());
        json.addProperty("badge", getBadge());
        if (getSound() != null) json.addProperty("sound", getSound());
        if (getData() != null) json.add("data", getData());
        final JsonArray devices = new JsonArray();
        // Each device is stored as its path string, the form ObjectRef.parse reads back in
        // fromJson; the device list must be non-null here.
        getDevices().stream().forEach(o -> devices.add(new JsonPrimitive(o.getAsPath())));
        json.add("devices", devices);
        return json;
    }

    public static PushMessage fromJson(JsonElement json) {
        JsonObject obj = json.getAsJsonObject();
        // The list keeps the order of the "devices" array, so a round trip keeps the device order.
        List<ObjectRef> devices = new LinkedList<>();
        // "devices" and "message" have no fallback, so JSON without them makes these calls fail
        // instead of producing a message.
        obj.getAsJsonArray("devices").forEach(o -> devices.add(ObjectRef.parse(o.getAsString())));
        String message = obj.get("message").getAsString();
        String subject = obj.has("subject") ? obj.get("subject").getAsString() : null;
        String sound = obj.has("sound") ? obj.get("sound").getAsString() : null;
        // A missing badge becomes 0, so {"message":"hi","devices":[]} yields badge 0, no subject,
        // no sound and no data.
        int badge = obj.has("badge") ? obj.get("badge").getAsInt() : 0;
        JsonObject data = obj.has("data") ? obj.get("data").getAsJsonObject() : null;
        return new PushMessage(devices, message, subject, sound, badge, data);
    }
}
