package info.quavilor.pluggable.types.data;

import info.quavilor.common.typesystem.AclProtected;
import info.quavilor.common.typesystem.Bucket;
import info.quavilor.common.typesystem.ObjectId;
import info.quavilor.common.typesystem.ObjectRef;
import info.quavilor.common.typesystem.Version;

import java.util.Collections;
import java.util.Set;

/**
 * A schema based version for a collection of typed key-value pairs in the
 * database.
 * <p>
 * Data objects are mapped by {@link DBClassField}s.
 */
public interface OObject extends VersionedRef, AclProtected {

    /**
     * Returns the object class for this object.
     *
     * @return The object&#39;s {@link DBClass}.
     */
    public DBClass getClassSchema();

    /**
     * Returns a reference to this object including its version.
     *
     * @return The versioned reference of this object.
     */
    public default ObjectRef getVersionedRef() {
        return ObjectRef.of(this);
    }

    public void setVersion(Version version);

    public void setId(ObjectId id);

    public default void setWriteSet(Set<Ref> dependencySet) {
        setValue("writeSet", dependencySet);
    }

    @SuppressWarnings("unchecked")
    public default Set<Ref> getWriteSet() {
        Set<Ref> writeSet = getValue("writeSet");
        if (writeSet == null) {
            writeSet = Collections.emptySet();
        }

        return writeSet;
    }

    public default boolean hasWriteSet() {
        return hasValue("writeSet") && !getWriteSet().isEmpty();
    }

    public default ObjectRef getRef() {
        return ObjectRef.unversionedRef(this);
    }

    /**
     * {@inheritDoc}
     */
    public default Bucket getBucket() {
        return getClassSchema().getBucket();
    }

    /**
     * Returns the size of the underlying class definition, i.e.,
     * all predefined properties are included.
     *
     * @return The size of this data object, i.e., the number of properties
     * within this bucket.
     * @see DBClass#size()
     */
    int size();

    /**
     * Indicates whether this bucket contains a certain value for key
     * <code>field</code>.
     *
     * @param field The field to query the presence of an value.
     * @return {@code true} when there is an entry associated with this key,
     * {@code false} otherwhise.
     */
    public default boolean hasValue(final DBClassField field) {
        return getValue(field) != null;
    }

    /**
     * Indicates whether this bucket contains a certain value for key
     * <code>field</code>.
     *
     * @param field The field name to query the presence of an value.
     * @return {@code true} when there is an entry associated with this key,
     * {@code false} otherwhise.
     */
    public default boolean hasValue(final String field) {
        return hasValue(getClassSchema().getField(field));
    }

    /**
     * Returns the value stored for the given field of this data object.
     *
     * @param field The field to read.
     * @return The value of the field.
     */
    public Object getValue(DBClassField field);

    /**
     * Returns a value object for key <code>field</code>.
     *
     * @param key A name of a valid field denoting some key within this data
     *            object.
     * @return An {@link Object}&#39;s value instance corresponding to
     * <code>key</code>.
     * @see #getClassSchema()
     * @see #getValue(DBClassField)
     */
    @SuppressWarnings("unchecked")
    public default <T> T getValue(final String key) {
        return (T) getValue(getClassSchema().getField(key));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public default String getType() {
        return "db";
    }

    /**
     * Sets a new value for a given key, overriding an already existing
     * association, if any.
     *
     * @param key           The valid field denoting an entry in this object bucket.
     * @param valueOrObjRef The object representation for the given field.
     */
    public void setValue(DBClassField key, Object valueOrObjRef);

    /**
     * Sets a new value for a given field name, overriding an already existing
     * association, if any.
     *
     * @param key           The valid field name denoting an entry in this object bucket.
     * @param valueOrObjRef The object representation for the given field.
     */
    public default void setValue(String key, Object valueOrObjRef) {
        setValue(getClassSchema().getField(key), valueOrObjRef);
    }

    /**
     * Deletes the value associated with <code>key</code> from this data object
     * by setting it to {@code null}.
     *
     * @param key A valid field denoting some key which shall be removed from
     *            this data object.
     */
    public default void removeValue(final DBClassField key) {
        setValue(key, null);
    }

    /**
     * Deletes the value associated with <code>field</code> from this data
     * object.
     *
     * @param field A valid field denoting some key which shall be removed from
     *              this data object.
     */
    public default void removeValue(final String field) {
        removeValue(getClassSchema().getField(field));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public default String getAsPath() {
        return ObjectRef.getAsPath(this);
    }

}
