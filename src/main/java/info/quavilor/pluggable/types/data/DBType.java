package info.quavilor.pluggable.types.data;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import info.quavilor.common.typesystem.Bucket;
import info.quavilor.common.typesystem.BucketAcl;
import info.quavilor.common.typesystem.GeoPoint;
import info.quavilor.common.typesystem.Permission;
import info.quavilor.predefined.QuavilorType;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * A descriptor for types in the database, e.g., String, int, Object, but also
 * containers, e.g., list&lt;T&gt;. For that, every type needs to maintain an
 * instance for its receptive type, thus enabling the default schema manager to
 * use this representation as a reference within the schema&#39;s buckets.
 */
public interface DBType extends DBSchema {
    /**
     * The inbuilt String type.
     */
    public static final DBType STRING
            = new QuavilorType(Bucket.STRING, String.class, true, null, null, DBSchema::noGenerics);

    /**
     * The inbuilt Boolean type.
     */
    public static final DBType BOOLEAN
            = new QuavilorType(Bucket.BOOLEAN, Boolean.class, true, null, DBType.STRING, DBSchema::noGenerics);
    /**
     * The inbuilt double type.
     */
    public static final DBType DOUBLE
            = new QuavilorType(Bucket.DOUBLE, Double.class, true, null, DBType.STRING, DBSchema::noGenerics);

    /**
     * The inbuilt Integer type.
     */
    public static final DBType INTEGER
            = new QuavilorType(Bucket.INTEGER, Long.class, true, null, DBType.DOUBLE, DBSchema::noGenerics);

    /**
     * The inbuilt DateTime type.
     */
    public static final DBType DATETIME =
            new QuavilorType(Bucket.DATETIME, LocalDateTime.class, true, null, DBType.STRING, DBSchema::noGenerics);

    /**
     * The inbuilt Date type.
     */
    public static final DBType DATE =
            new QuavilorType(Bucket.DATE, LocalDate.class, true, null, DBType.DATETIME, DBSchema::noGenerics);

    /**
     * The inbuilt Time type.
     */
    public static final DBType TIME =
            new QuavilorType(Bucket.TIME, LocalTime.class, true, null, DBType.DATETIME, DBSchema::noGenerics);

    /**
     * The inbuilt JSONObject type.
     */
    public static final DBType JSON_OBJECT =
            new QuavilorType(Bucket.JSON_OBJECT, JsonObject.class, false, null, null, DBSchema::noGenerics);


    /**
     * The inbuilt JSONArray type.
     */
    public static final DBType JSON_ARRAY =
            new QuavilorType(Bucket.JSON_ARRAY, JsonArray.class, false, null, null, DBSchema::noGenerics);

    /**
     * The inbuilt GeoPoint type.
     */
    public static final DBType GEOPOINT =
            new QuavilorType(Bucket.GEOPOINT, GeoPoint.class, false, null, DBType.JSON_OBJECT, DBSchema::noGenerics);


    /**
     * List type.
     */
    public static final DBType LIST =
            new QuavilorType(Bucket.LIST, List.class, false, null, DBType.JSON_ARRAY, parameters ->
                    (parameters.length == 1) && (!parameters[0].isCollection()));

    /**
     * Set type.
     */
    public static final DBType SET =
            new QuavilorType(Bucket.SET, Set.class, false, null, DBType.LIST, parameters ->
                    (parameters.length == 1) && (parameters[0].isSimple()));

    /**
     * Map type.
     */
    public static final DBType MAP =
            new QuavilorType(Bucket.MAP, Map.class, false, null, DBType.JSON_OBJECT, parameters ->
                    (parameters.length == 2) && (parameters[0].isSimple()) && (!parameters[1].isCollection()));

    /**
     * All native types, used as default mapping array during schema
     * initialization.
     */
    public static final Map<Bucket, DBType> NATIVE_TYPES = Stream.of(
            STRING,
            BOOLEAN,
            DOUBLE,
            INTEGER,
            DATETIME,
            DATE,
            TIME,
            JSON_OBJECT,
            JSON_ARRAY,
            GEOPOINT,
            LIST,
            SET,
            MAP)
            .collect(Collectors.toMap(DBSchema::getBucket, Function.identity(), (v1, v2) -> v1, LinkedHashMap::new));

    /**
     * The ACL shared by all types.
     */
    public static final BucketAcl TYPE_ACL = new BucketAcl(Permission.PUBLIC, Permission.NONE, Permission.NONE,
            Permission.NONE, Permission.NONE, Permission.NONE, Permission.NONE, Permission.NONE);

    /**
     * Returns the {@link Class} denoting the type system interface
     * for this type, i.e., a {@link Class} representing a Java
     * primitive (such as {@link Integer} or {@link String}), or
     * {@code null} if none is directly mappable.
     *
     * @return The receptive class or {@code null} iff no native
     * class is mapped to this type.
     */
    Class<?> getNativeClass();

    /**
     * Returns the default value for an instance of this type.
     *
     * @return The default value for a new instance of type {@code this}, or
     * {@code null} iff a new instance has to be created without default value.
     */
    Object getDefaultValue();

    /**
     * Indicates whether this type is nullable.
     *
     * @return {@code true} If this type supports setting it to {@code null},
     * {@code false} otherwhise.
     */
    boolean isNullable();

    /**
     * Returns the next higher-level type for this current one, allowing to
     * &#39;downcast&#39; knowledge in the schema.
     *
     * @return The parent type, usually implementing more specific restrictions
     * than this type.
     */
    DBType getParentType();

    /**
     * {@inheritDoc}
     */
    @Override
    public default boolean validateParametrization(final DBSchema[] generics) {
        return getParametrizationValidator().test(generics);
    }

    /**
     * Returns the validator to check the parametrization of this type&#39;s
     * generics.
     *
     * @return The predicate validating the generic parameters.
     */
    Predicate<DBSchema[]> getParametrizationValidator();

    /**
     * {@inheritDoc}
     */
    @Override
    default BucketAcl getAcl() {
        return TYPE_ACL;
    }
}
