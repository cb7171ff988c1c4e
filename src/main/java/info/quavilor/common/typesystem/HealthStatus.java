/*
 * Holds one service's health as a name and an availability flag. It converts to and from a JSON
 * object with the keys name and available, and orders statuses by name.
 */
package info.quavilor.common.typesystem;

import com.google.gson.JsonObject;

/**
 * The health of one service: its name and whether it is available.
 */
public class HealthStatus implements Comparable<HealthStatus> {
    private final String name;
    private final boolean available;

    public HealthStatus(String name, boolean available) {
        this.name = name;
        this.available = available;
    }

    public boolean isAvailable() {
        return available;
    }

    public JsonObject toJson() {
        JsonObject json = new JsonObject();
        json.addProperty("name", name);
        json.addProperty("available", available);
        return json;
    }

    /**
     * Both keys must be present; a missing one makes json.get return null and the call throw
     * NullPointerException.
     */
    public static HealthStatus fromJson(JsonObject json) {
        return new HealthStatus(json.get("name").getAsString(), json.get("available").getAsBoolean());
    }

    /**
     * Orders by name alone, so two statuses with the same name compare as equal whatever their
     * availability.
     */
    @Override
    public int compareTo(HealthStatus other) {
        return name.compareTo(other.name);
    }
}
