/*
 * Base class for configuration sections that serializes its subclass fields through one shared
 * Gson instance and reads nested values by a dot-separated field path. A static initializer fixes
 * the base directory from the APP_HOME environment variable, falling back to the working
 * directory, and builds Gson with Path and Version adapters. Equality and hash code compare the
 * JSON trees with the "revision" key removed.
 */
package info.quavilor.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import info.quavilor.common.typesystem.Version;

import java.lang.reflect.Field;
import java.nio.file.Path;
import java.nio.file.Paths;

public class ConfigurationSection {
    public static final Path BASE_PATH;
    protected static Gson gson;

    static {
        //APP_HOME, or else the working directory, is the base for all relative paths
        String appDir = System.getenv("APP_HOME");
        if (appDir == null) {
            appDir = System.getProperty("user.dir");
        }

        // Making the path absolute and normalized turns a relative APP_HOME such as "x/../cfg"
        // into "<working dir>/cfg".
        BASE_PATH = Paths.get(appDir).toAbsolutePath().normalize();


        // Only this shared instance has the Path adapter; a Gson built from builder() alone lacks
        // it.
        gson = builder()
                .registerTypeAdapter(Path.class, new PathTypeAdapter(BASE_PATH))
                .create();
    }

    protected static GsonBuilder builder() {
        // serializeNulls keeps null fields as JSON nulls, so toJson, equals and hashCode still see
        // those keys.
        return new GsonBuilder()
                .serializeNulls()
                .setPrettyPrinting()
                .registerTypeAdapter(Version.class, new VersionTypeAdapter())
                .disableHtmlEscaping();

    }

    public JsonObject toJson() {
        return gson.toJsonTree(this).getAsJsonObject();
    }

    /**
     * For "a.b" the loop reads field a of this section, then field b of that value. Only fields
     * declared on each value's own runtime class are found, a null intermediate value throws
     * NullPointerException from getClass, a wrong type throws ClassCastException, and a null final
     * value is returned as null.
     */
    public <T> T getProperty(String property, Class<T> type) {
        Object config = this;

        //Walks the dot-separated path through the nested sections
        for (String key : property.split("\\.")) {
            try {
                Field field = config.getClass().getDeclaredField(key);
                config = field.get(config);
            } catch (IllegalAccessException | NoSuchFieldException e) {
                throw new RuntimeException("Configuration property not found: " + property, e);
            }
        }

        return type.cast(config);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null)
            return false;

        if (obj == this)
            return true;

        if (obj.getClass() != this.getClass())
            return false;

        // Dropping "revision" on both sides makes sections that differ only in revision equal;
        // hashCode drops it too to stay consistent.
        JsonObject otherConfig = ((ConfigurationSection) obj).toJson();
        otherConfig.remove("revision");

        JsonObject thisConfig = this.toJson();
        thisConfig.remove("revision");

        return otherConfig.equals(thisConfig);
    }

    @Override
    public int hashCode() {
        JsonObject thisConfig = this.toJson();
        thisConfig.remove("revision");
        return thisConfig.hashCode();
    }
}
