package info.quavilor.pluggable.types.data;

import info.quavilor.common.error.InvalidTypeValue;
import info.quavilor.common.error.PathExpressionInvalid;
import info.quavilor.common.typesystem.Bucket;
import info.quavilor.predefined.QuavilorAnnotation;
import info.quavilor.predefined.QuavilorClassField;
import info.quavilor.rest.conversion.ClassFieldSpecification;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Set;

/**
 * A class field denotes a field definition within a
 * {@link DBClass}. It may be annotated or simply inherited.
 *
 */
public interface DBClassField extends Serializable {

    /**
     * A name beginning with this prefix marks the field as hidden, as with the "_password" and
     * "_salt" fields of users.
     */
    public static final String HIDDEN_FIELD_PREFIX = "_";

    /**
     * Returns the name of the field within the {@link DBClass}.
     *
     * @return The field name.
     */
    String getName();

    /**
     * Specifies the effective type of this field, i.e., subfields of
     * collections will be ignored.
     *
     * @return A {@link DBSchema} defining the effective type of this
     * field.
     */
    DBSchema getType();

    /**
     * Returns a array with type parameters for this field. This implies that
     * for instance, the string type has the empty array, hereas a
     * collection may denote a parametrized array.
     *
     * @return The array of {@link DBSchema}s defining the parametrization of
     * this field.
     */
    DBSchema[] getTypeParameters();

    /**
     * Returns an array containing the annotations for this field. The array may
     * be empty or {@code null} if no annotations are present.
     *
     * @return Either an array with the {@link QuavilorAnnotation}s for this field, or
     * {@code null} iff no annotations are present.
     */
    QuavilorAnnotation[] getAnnotations();

    /**
     * Indicates whether this field was predefined server-side.
     *
     * @return {@code true} When this field was predefined by the system,
     * {@code false} when it was added by a schema designer.
     */
    boolean isPredefined();

    /**
     * Returns the position of this field in the underlying buckets, usually
     * between {@code 0} for the first entry and
     * <code>{@link DBClass#size()} - 1</code> for the last one. Note that this
     * value can be arbitrary as long as it denotes an order; i.e., first entry
     * starts with &#39;0&#39; and the following value must be present, thus
     * <code>{@link DBClass#size()} - 1</code> of them.
     *
     * @return The order of this field in the underlying bucket in the range
     * [0,<code>{@link DBClass#size()} - 1</code>].
     */
    public int getOrder();

    /**
     * Returns all modifier flags of this field.
     * @return The (possibly empty) set of all modifier flags of this field.
     */
    public Set<QuavilorClassField.QuavilorClassFieldFlag> getFlags();

    /**
     * Returns whether this field is hidden, i.e. its name starts with
     * {@link #HIDDEN_FIELD_PREFIX}.
     *
     * @return {@code true} If this field is hidden, {@code false} otherwise.
     */
    default boolean isHidden() {
        // For example, "_salt" is hidden and "username" is not.
        return getName().startsWith(HIDDEN_FIELD_PREFIX);
    }

    /**
     * Returns whether this field is marked as read-only, i.e. (massvie) write
     * operations must not change the field value.
     *
     * @return {@code true} If this field is marked as read-only,
     * {@code false} otherwise.
     */
    public default boolean isReadOnly() {
        // A null flag set is treated as not read-only rather than throwing.
        return getFlags() != null && getFlags().contains(QuavilorClassField.QuavilorClassFieldFlag.READONLY);
    }

    /**
     * Validates whether a certain value for this field passes the field&#39;s
     * type bound.
     *
     * @param valueType The type to validate.
     * @param value     The value to validate.
     * @throws InvalidTypeValue When the passed values bucket does not match the
     *                          fields&#39; bucket, or when validating classes, the given class must
     *                          equal or inherit from the original class.
     */
    public default void validate(DBSchema valueType, Object value) throws InvalidTypeValue {
        // There are three cases: a plain type, an embedded class, or a referenced class.
        final DBSchema fieldType = getType();

        // optimized for types
        if (fieldType.isType()) {
            // For plain types only nullness is checked. The value type and the value's content are
            // not examined here.
            if (value == null && !fieldType.asType().isNullable()) {
                throw new InvalidTypeValue(getName(), getType().getBucket(), null);
            }
        } else if (fieldType.asClass().isEmbedded()) {
            // TODO: check whether provided named is equal
            if (fieldType != valueType) {
                // Embedded classes are compared by identity, so even a subclass of the field's
                // class is rejected.
                throw new InvalidTypeValue(getName(), getType().getBucket(), fieldType);
            }
        } else {
            // A referenced-class field needs a class-valued value; a plain type is rejected
            // outright.
            if (valueType.isType()) {
                throw new InvalidTypeValue(getName(), getType().getBucket(), fieldType);
            }
            DBClass clsOfValue = valueType.asClass();

            // Walks up the value's superclass chain until its bucket equals the field's. For
            // example, a USER value for an OBJECT field matches after one step. Running past the
            // root throws.
            while (!clsOfValue.getBucket().equals(fieldType.getBucket())) {
                clsOfValue = clsOfValue.getSuperClass();

                if (clsOfValue == null) {
                    throw new InvalidTypeValue(getName(), getType().getBucket(), fieldType);
                }
            }

            // OK, it seems to be a proper subclass
        }
    }
    /**
     * Finds the field addressed by an access path relative to this field.
     *
     * @param path A path string relative to this field.
     * @return The field filtered by the path.
     * @throws PathExpressionInvalid When the given path is invalid.
     */
    public default DBClassField find(String path) throws PathExpressionInvalid {
        DBSchema thisSchema = getType();

        // check whether this field might be a list or map
        if (!thisSchema.getBucket().equals(Bucket.LIST) && !thisSchema.getBucket().equals(Bucket.MAP)) {
            // A field that is neither a list nor a map can only be descended into when its type is
            // an embedded class.
            return DBClassField.find(getType(), path);
        }

        // check for other schema accesses
        int dotIndex = path.indexOf('.');
        // With no dot, the whole path is the index and the field itself is returned.
        String index = path;
        String rest = null;
        if (dotIndex != -1) {
            // The path splits at the first dot. For example, "3.name" gives index "3" and rest
            // "name".
            index = path.substring(0, dotIndex);
            rest = path.substring(dotIndex + 1);
        }

        final DBSchema fieldSchema;
        // extract index
        if (thisSchema.getBucket().equals(Bucket.LIST)) {
            try {
                // A list segment must parse as a non-negative int. The number is only validated
                // and is not compared with any list length.
                int listIndex = Integer.parseInt(index);
                if (listIndex < 0) {
                    throw new PathExpressionInvalid("Path must contain an positive index for list access.");
                }
            } catch (NumberFormatException ignored) {
                throw new PathExpressionInvalid("Path must contain an valid index for list access.");
            }

            // A list's element type is type parameter 0.
            fieldSchema = getTypeParameters()[0];
        } else {
            // A map's value type is type parameter 1, and the map key segment is accepted without
            // validation.
            fieldSchema = getTypeParameters()[1];
        }
        if (rest == null) {
            // A path ending at an index or key resolves to the collection field itself, not to an
            // element field.
            return this;
        }

        return find(fieldSchema, rest);
    }

    /**
     * Only embedded classes can be descended into. Every other schema ends the path with an
     * exception.
     */
    static DBClassField find(DBSchema schema, String path) throws PathExpressionInvalid {
        // check whether schema might be nested
        if (schema.isClass()) {
            DBClass classSchema = schema.asClass();
            if (classSchema.isEmbedded()) {
                return classSchema.find(path);
            }
        }
        // simple field
        throw new PathExpressionInvalid("Path expression doesn't match.");
    }

    public default ClassFieldSpecification toSpecification() {
        // Type parameters are reduced to their buckets in the specification.
        return new ClassFieldSpecification(getName(),
                getAnnotations(),
                getOrder(),
                getType().getBucket(),
                getFlags(),
                Arrays.stream(getTypeParameters()).map(DBSchema::getBucket).toArray(Bucket[]::new));
    }
}
