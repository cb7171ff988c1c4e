package info.quavilor.common.typesystem;

import java.util.HashSet;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * A bucket is a pseudo database table. It saves objects of the same schema.
 */
public class Bucket {

    public static final String CODE_PATH = "/code";
    public static final String SCHEMA_PATH = "/schema";
    public static final String INDEX_PATH = "/index";
    public static final String FILE_PATH = "/file";
    public static final String DB_PATH = "/db";
    public static final String CONFIG_PATH = "/config";
    public static final String RATE_LIMITING_PATH = "/banned";

    public static final Pattern NAME_PATTERN = Pattern.compile("^[a-z_]\\w*(\\.[a-z_]\\w*)*$", Pattern.CASE_INSENSITIVE);

    private static final Set<Bucket> NATIVE_BUCKETS = new HashSet<>();

    /** The java type equivalents of the server db 'native' types. */
    public static final Bucket BOOLEAN = nativeBucket("Boolean");
    public static final Bucket DOUBLE = nativeBucket("Double");
    public static final Bucket INTEGER = nativeBucket("Integer");
    public static final Bucket STRING = nativeBucket("String");
    public static final Bucket DATE = nativeBucket("Date");
    public static final Bucket DATETIME = nativeBucket("DateTime");
    public static final Bucket TIME = nativeBucket("Time");
    public static final Bucket GEOPOINT = nativeBucket("GeoPoint");
    public static final Bucket LIST = nativeBucket("collection.List");
    public static final Bucket SET = nativeBucket("collection.Set");
    public static final Bucket MAP = nativeBucket("collection.Map");
    public static final Bucket JSON_OBJECT = nativeBucket("JsonObject");
    public static final Bucket JSON_ARRAY = nativeBucket("JsonArray");
    public static final Bucket OBJECT = nativeBucket("Object");
    public static final Bucket ROLE = nativeBucket("Role");
    public static final Bucket USER = nativeBucket("User");
    public static final Bucket DEVICE = nativeBucket("Device");
    public static final Bucket ACCESS_LOG = nativeBucket("logs.AccessLog");
    public static final Bucket APP_LOG = nativeBucket("logs.AppLog");
    /**
     * Creates a bucket and registers it as a native bucket.
     *
     * @param name The bucket name without path prefix
     * @return The created bucket
     */
    public static Bucket nativeBucket(String name) {
        Bucket bucket = new Bucket(name);
        NATIVE_BUCKETS.add(bucket);
        return bucket;
    }

    /**
     * Parses a bucket. It accepts bucket names with or without a leading path prefix.
     *
     * @param name The bucket string.
     * @return The parsed bucket.
     */
    public static Bucket parse(String name) {
        if (name.isEmpty()) throw new IllegalArgumentException("The bucket name is empty.");
        if (name.startsWith("/")) {
            return new Bucket(name.substring(name.indexOf("/", 1) + 1));
        }
        return new Bucket(name);
    }

    /**
     * The bucket name.
     */
    private final String name;

    /**
     * Constructs a bucket for the given name without prefix.
     *
     * @param name The bucket name.
     */
    public Bucket(String name) {
        if (!NAME_PATTERN.matcher(name).matches()) {
            throw new IllegalArgumentException("The bucket '" + name + "' contains invalid characters.");
        }
        this.name = name;
    }

    /**
     * @return True if the bucket is a native bucket.
     */
    public boolean isNative() {
        return NATIVE_BUCKETS.contains(this);
    }

    /**
     * @return True if the bucket is a log bucket.
     */
    public boolean isLog() {
        return getName().startsWith("logs.");
    }

    /**
     * @return True if the bucket is a collection bucket ('collection.List', 'collection.Map' or 'collection.Set')
     */
    public boolean isCollection() {
        return getName().startsWith("collection.");
    }

    /**
     * Gets the bucket name.
     *
     * @return The bucket name.
     */
    public String getName() {
        return name;
    }

    /**
     * @return The bucket name with the db path prefix.
     */
    public String getAsDbPath() {
        return DB_PATH + "/" + getName();
    }

    /**
     * @return The bucket name with the schema path prefix.
     */
    public String getAsSchemaPath() {
        return SCHEMA_PATH + "/" + getName();
    }

    /**
     * @return The bucket name with the code path prefix.
     */
    public String getAsCodePath() {
        return CODE_PATH + "/" + getName();
    }

    /**
     * @return The bucket name with the index path prefix.
     */
    public String getAsIndexPath() {
        return INDEX_PATH + "/" + getName();
    }

    /** @return The bucket name with the file path prefix. */
    public String getAsFilePath() {
        return FILE_PATH + "/" + getName();
    }

    @Override
    public String toString() {
        return "Bucket: " + getName();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Bucket bucket = (Bucket) o;

        if (!name.equals(bucket.name)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }
}
