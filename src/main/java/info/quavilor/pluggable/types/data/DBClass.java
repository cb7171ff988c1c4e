package info.quavilor.pluggable.types.data;

import com.google.common.collect.ImmutableSet;

import info.quavilor.common.error.PathExpressionInvalid;
import info.quavilor.common.typesystem.Bucket;
import info.quavilor.common.typesystem.BucketAcl;
import info.quavilor.common.typesystem.ObjectAcl;
import info.quavilor.common.typesystem.ObjectId;
import info.quavilor.common.typesystem.ObjectRef;
import info.quavilor.common.typesystem.Permission;
import info.quavilor.common.typesystem.Version;
import info.quavilor.predefined.QuavilorClass;
import info.quavilor.predefined.QuavilorClassField;
import info.quavilor.rest.conversion.ClassFieldSpecification;
import info.quavilor.rest.conversion.ClassSpecification;

import java.util.Collection;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * A schema definition for objects, defining the buckets name, ACL, validation
 * callback, properties and inheritance.
 */
public interface DBClass extends DBSchema {
    /**
     * The predefined &#39;Object&#39; class.
     */
    public static final DBClass OBJECT
            = new QuavilorClass(null, Bucket.OBJECT, BucketAcl.createDefault(), (QuavilorClassField[]) null) {
        {
            // The fields are built here rather than passed to the constructor because "writeSet"
            // refers to this class itself, and `this` is only available once construction has
            // begun. That is why the constructor receives null fields.
            final QuavilorClassField[] fields = new QuavilorClassField[]{
                new QuavilorClassField("id", 0, DBType.STRING),
                new QuavilorClassField("version", 1, DBType.INTEGER),
                new QuavilorClassField("acl", 2, DBType.JSON_OBJECT),
                new QuavilorClassField("writeSet", 3, DBType.SET, this)};

            // Must run after the array is complete, since init takes the finished field list
            // including the self-referencing "writeSet".
            init(fields);
        }
    };

    /**
     * The predefined &#39;User&#39; class.
     */
    public static final DBClass USER
            = new QuavilorClass((QuavilorClass) OBJECT, Bucket.USER, BucketAcl.createDefault(),
            new QuavilorClassField(OUser.USERNAME, 0, DBType.STRING, ImmutableSet.of(QuavilorClassField.QuavilorClassFieldFlag.READONLY)),
            new QuavilorClassField(OUser.INACTIVE, 1, DBType.BOOLEAN, ImmutableSet.of(QuavilorClassField.QuavilorClassFieldFlag.READONLY)),
            new QuavilorClassField(OUser.PASSWORD, 2, DBType.STRING),
            new QuavilorClassField(OUser.REVOKED_AT, 3, DBType.DATETIME),
            new QuavilorClassField(OUser.SALT, 4, DBType.STRING),
            new QuavilorClassField(OUser.OAUTH, 5, DBType.MAP, DBType.STRING, DBType.STRING),
            new QuavilorClassField(OUser.VERIFICATION_NONCE, 6, DBType.STRING)
    );

    /**
     * The predefined &#39;Role&#39; class.
     */
    public static final DBClass ROLE
            = new QuavilorClass((QuavilorClass) OBJECT, Bucket.ROLE, BucketAcl.createDefault(),
            new QuavilorClassField("name", 0, DBType.STRING),
            new QuavilorClassField("users", 1, DBType.SET, USER));

    /**
     * The predefined &#39;Device&#39; class.
     */
    public static final DBClass DEVICE
            = new QuavilorClass((QuavilorClass) OBJECT, Bucket.DEVICE, BucketAcl.createDefault(),
            new QuavilorClassField(ODevice.DEVICE_OS, 0, DBType.STRING),
            new QuavilorClassField(ODevice.DEVICE_ID, 1, DBType.STRING),
            new QuavilorClassField(ODevice.DEVICE_TOKEN, 2, DBType.STRING)
    );

    /**
     * The internally managed &#39;AccessLog&#39; class.
     */
    public static final DBClass ACCESS_LOG
            = new QuavilorClass((QuavilorClass) OBJECT, Bucket.ACCESS_LOG, new BucketAcl(Permission.ADMIN, Permission.NONE,
            Permission.NONE, Permission.NONE, Permission.ADMIN, Permission.NONE, Permission.ADMIN, Permission.NONE),
            new QuavilorClassField("date", 0, DBType.DATETIME),
            new QuavilorClassField("ip", 1, DBType.STRING),
            new QuavilorClassField("method", 2, DBType.STRING),
            new QuavilorClassField("server", 3, DBType.STRING),
            new QuavilorClassField("url", 4, DBType.STRING),
            new QuavilorClassField("status", 5, DBType.INTEGER),
            new QuavilorClassField("download", 6, DBType.INTEGER),
            new QuavilorClassField("upload", 7, DBType.INTEGER),
            new QuavilorClassField("latency", 8, DBType.INTEGER),
            new QuavilorClassField("cacheHit", 9, DBType.BOOLEAN)
    );


    /**
     * The internally managed &#39;AppLog&#39; class.
     */
    public static final DBClass APP_LOG
            = new QuavilorClass((QuavilorClass) OBJECT, Bucket.APP_LOG, new BucketAcl(Permission.ADMIN, Permission.NONE,
            Permission.PUBLIC, Permission.NONE, Permission.ADMIN, Permission.NONE, Permission.ADMIN, Permission.NONE),
            new QuavilorClassField("date", 0, DBType.DATETIME),
            new QuavilorClassField("message", 1, DBType.STRING),
            new QuavilorClassField("level", 2, DBType.STRING),
            new QuavilorClassField("data", 3, DBType.JSON_OBJECT),
            new QuavilorClassField("user", 4, USER)
    );

    /**
     * The list of predefined classes.
     */
    public static final Map<Bucket, DBClass> NATIVE_CLASSES
            = Stream.of(OBJECT, USER, ROLE, DEVICE, ACCESS_LOG, APP_LOG)
            .collect(Collectors.toMap(DBSchema::getBucket, Function.identity()));

    /**
     * Checks whether a field of a predefined class shall be predefined (i.e.,
     * server-managed).
     *
     * @param bucket The predefined class name as a {@link Bucket}.
     * @param name   The predefined field&#39;s name.
     * @return {@code true} When the field shall be predefined, {@code false}
     * otherwhise.
     */
    static boolean isPredefined(Bucket bucket, String name) {
        // Non-native buckets return false before the map lookup. The lookup below assumes every
        // native bucket has an entry in NATIVE_CLASSES; if one did not, predefinedClass would be
        // null and getField would throw.
        if (!bucket.isNative()) {
            return false;
        }

        DBClass predefinedClass = NATIVE_CLASSES.get(bucket);
        DBClassField field = predefinedClass.getField(name);
        // An unknown field name yields false rather than an exception.
        return field != null && field.isPredefined();
    }

    /**
     * Checks whether a field of a predefined class shall be hidden. A field
     * will only be hidden if it&#39;s predefined.
     *
     * @param bucket The predefined class name as a {@link Bucket}.
     * @param name   The predefined field&#39;s name.
     * @return {@code true} When the field shall be predefined and hidden,
     * {@code false} otherwhise.
     */
    static boolean isPredefinedAndHidden(Bucket bucket, String name) {
        if (!bucket.isNative()) {
            return false;
        }

        // Same lookup assumption as in isPredefined: a native bucket must have an entry in
        // NATIVE_CLASSES.
        DBClass predefinedClass = NATIVE_CLASSES.get(bucket);
        DBClassField field = predefinedClass.getField(name);
        // Hidden is only honoured for predefined fields, so a user-added field named with a
        // leading "_" still yields false here.
        return field != null && field.isPredefined() && field.isHidden();
    }

    /**
     * Returns all fields of this class.
     *
     * @return A collection of all {@link DBClassField}s of this class object.
     */
    Collection<? extends DBClassField> getAllFields();

    /**
     * Returns all fields of this class that are part of a schema specification
     * for a bucket.
     *
     * @return A collection of the specified {@link DBClassField}s of this class object.
     */
    Collection<? extends DBClassField> getFields();

    /**
     * Indicates whether this class is embedded, i.e., objects stored using this
     * class only exist in the context of another object.
     *
     * @return {@code true} When this class is embedded, {@code false}
     * otherwhise.
     */
    boolean isEmbedded();

    /**
     * Creates a fresh instance of this class, based on the class&#39;
     * definition.
     *
     * @param ref An optional object reference or {@code null} iff the instance
     *            should use embedded objects.
     * @param acl An optional object ACL or {@code null} iff the instance should
     *            use embedded objects.
     * @return A new object instance based on this class&#39; definition.
     */
    OObject newInstance(ObjectRef ref, ObjectAcl acl);

    /**
     * Creates a fresh instance of this class, based on the class&#39;
     * definition. This implies that non-embedded objects are assigned an object
     * ID.
     *
     * @param acl An optional object ACL or {@code null} iff the instance should
     *            use embedded objects.
     * @return A new object instance based on this class&#39; definition.
     */
    public default OObject newInstance(ObjectAcl acl) {
        // Embedded classes get a null reference. Non-embedded classes get a freshly created
        // reference in this class's bucket.
        return newInstance(isEmbedded() ? null : ObjectRef.create(getBucket()), acl);
    }

    /**
     * Creates a fresh instance of this class, based on the class&#39;
     * definition, with the given ID, version and a default ACL.
     *
     * @param objectId The object ID to use for identifying the new object.
     * @param version  The object version to use for identifying the new object.
     * @return A new object instance based on this class&#39; definition.
     */
    public default OObject newInstance(ObjectId objectId, Version version) {
        // The reference is built from this class's bucket and the given ID and version, always
        // with a default ACL.
        return newInstance(ObjectRef.of(getBucket(), objectId, version), ObjectAcl.createDefault());
    }

    /**
     * Creates a fresh instance of this class, based on the class' definition.
     * This implies that non-embedded objects are assigned an object
     * ID. Non-embedded objects get assigned a default ACL.
     *
     * @return A new object instance based on this class&#39; definition.
     */
    public default OObject newInstance() {
        // Embedded classes get a null ACL here and, through newInstance(acl), a null reference as
        // well. Non-embedded classes get both a default ACL and a new reference.
        return newInstance(isEmbedded() ? null : ObjectAcl.createDefault());
    }

    /**
     * Returns the immediate {@link DBClass} this class directly inherits from.
     *
     * @return The direct superclass of this class or {@code null} if there is
     * none.
     */
    DBClass getSuperClass();

    /**
     * {@inheritDoc}
     */
    @Override
    public default boolean isSimple() {
        // Only non-embedded classes count as simple.
        return !this.isEmbedded();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public default boolean validateParametrization(final DBSchema[] generics) {
        // Classes accept no type parameters.
        return DBSchema.noGenerics(generics);
    }

    /**
     * Returns the size of this class, i.e., the number of fields (including
     * predefined fields).
     *
     * @return The size of this class.
     */
    public default int size() {
        // Counts getAllFields rather than getFields, so predefined fields are included.
        return getAllFields().size();
    }

    /**
     * Returns whether this class contains a field with the given name.
     *
     * @param field An (valid, bucket-compliant) field name.
     * @return {@code true} When this class contains a field with the given
     * name, {@code false} otherwhise.
     */
    boolean hasField(String field);

    /**
     * Returns a reference to the field referenced by the given name if it
     * exists in this bucket.
     *
     * @param field A declared field of this bucket.
     * @return A reference to a field meta-data item or {@code null} iff no such
     * item exists.
     */
    DBClassField getField(String field);

    /**
     * Returns this buckets validation code.
     *
     * @return This classes validation code.
     */
    String getValidationCode();

    /**
     * Indicates whether this class has a read-only field.
     *
     * @return {@code true} When there is at least one field marked as read-only
     * in this class.
     */
    boolean hasReadOnly();

    /**
     * {@inheritDoc}
     */
    @Override
    public default DBClassField find(String path) throws PathExpressionInvalid {
        // check for other schema accesses
        int dotIndex = path.indexOf('.');
        // With no dot, the whole path is the field name and there is nothing left to resolve.
        String fieldName = path;
        String rest = null;
        if (dotIndex != -1) {
            // The path splits at the first dot only. For example, "acl.read.x" gives field "acl"
            // and rest "read.x"; ".x" gives the empty field name "".
            fieldName = path.substring(0, dotIndex);
            rest = path.substring(dotIndex + 1);
        }
        // extract field name (can be '', i.e. empty string)
        DBClassField classField = getField(fieldName);
        // Any name without a matching field, including the empty one, ends the lookup with an
        // exception.
        if (classField == null) {
            throw new PathExpressionInvalid("Path expression doesn't match any field.");
        } else if (rest == null) {
            return classField;
        }

        // The remaining path is resolved by the field itself, which only descends into lists, maps
        // or embedded classes.
        return classField.find(rest);
    }

    /**
     * Builds the specification of this class and its declared fields.
     *
     * @return The {@link ClassSpecification} describing this class.
     */
    public default ClassSpecification toSpecification() {
        // A class without a superclass is specified with a null super bucket.
        final Bucket superBucket = getSuperClass() != null ? getSuperClass().getBucket() : null;
        // Uses getFields rather than getAllFields, so only the fields belonging to the bucket's
        // schema specification are listed.
        final ClassFieldSpecification[] fields = getFields().stream()
                .map(DBClassField::toSpecification)
                .toArray(ClassFieldSpecification[]::new);

        return new ClassSpecification(superBucket, getBucket(), getAcl(), isEmbedded(), getValidationCode(), fields);
    }
}
