package info.quavilor.pluggable.types.data;

import info.quavilor.common.error.PathExpressionInvalid;
import info.quavilor.common.typesystem.Bucket;
import info.quavilor.common.typesystem.BucketAcl;

/**
 * Common base of {@link DBType} and {@link DBClass}.
 */
public interface DBSchema {

    /**
     * Validates whether no generics were used by the type.
     *
     * @param generics An array of generic parameters.
     * @return {@code true} iff {@code generics} is empty, {@code false}
     * otherwhise.
     */
    static boolean noGenerics(DBSchema[] generics) {
        return generics.length == 0;
    }

    /**
     * Returns whether this represents a type, which is either a native type or
     * a built-in composed type such as a list.
     *
     * @return {@code true} When this {@link DBSchema} maps to a type.
     */
    default boolean isType() {
        return this instanceof DBType;
    }

    /**
     * Returns whether this represents a class, i.e., a user or system-defined
     * {@link DBClass}.
     *
     * @return {@code true} When this represents a class.
     */
    default boolean isClass() {
        return this instanceof DBClass;
    }

    /**
     * Indicates whether this type or class is native, i.e., its bucket is a
     * native bucket.
     *
     * @return {@code true} If this type is native, {@code false} otherwhise.
     */
    default boolean isPredefined() {
        return getBucket().isNative();
    }

    /**
     * Indicates, whether this {@link DBSchema} may be queried as a direct
     * bucket. Types or simple classes are simple, whereas embedded classes are
     * not simple.
     *
     * @return {@code true} When this is a simple schema, {@code false}
     * otherwhise.
     */
    boolean isSimple();

    /**
     * Validates a sequence of parameters for this class.
     *
     * @param params An array of {@link DBSchema}s.
     * @return {@code true} When this {@link DBSchema} supports the given
     * parameters, {@code false} otherwhise.
     */
    boolean validateParametrization(DBSchema[] params);

    /**
     * Indicates whether this is a collection type.
     * @return {@code true} If this represents a collection type.
     */
    default boolean isCollection() {
        return getBucket().isCollection();
    }

    /**
     * Casts this schema to a type. Only possible if the backing data object
     * represents a DBType (i.e., {@link #isType()} holds).
     *
     * @return This schema as a {@link DBType}.
     */
    default DBType asType() {
        if (isClass()) {
            throw new UnsupportedOperationException("This schema represents a class.");
        }
        return (DBType) this;
    }

    /**
     * Casts this schema to a class. Only possible if the backing data object
     * represents a DBClass (i.e., {@link #isClass()} holds).
     *
     * @return This schema as a {@link DBClass}.
     */
    default DBClass asClass() {
        if (isType()) {
            throw new UnsupportedOperationException("This schema represents a type.");
        }
        return (DBClass) this;
    }

    /**
     * Returns the {@link Bucket} representing this schema definition.
     *
     * @return The {@link Bucket} associated with this schema definition.
     */
    Bucket getBucket();

    /**
     * Finds an access path in a {@link DBSchema}. By default no path matches.
     *
     * @param path A non-empty path string pointing to the resource wished to
     *             query.
     * @return The field filtered by the path.
     * @throws PathExpressionInvalid When the given path is invalid and the field could
     *                               thus not be resolved.
     */
    default DBClassField find(String path) throws PathExpressionInvalid {
        throw new PathExpressionInvalid("Path expression doesn't match.");
    }

    BucketAcl getAcl();
}
