/*
 * Describes a class schema: its bucket, an optional superclass, an ACL, an embedded flag,
 * validation code and a list of fields. Fields may be supplied at construction or later, exactly
 * once, through init. Init merges the superclass's field map with the declared fields and numbers
 * each field after the inherited ones. Lookups by name, size() and getAllFields all read that
 * merged map, while getFields returns only the declared fields. newInstance hands the work to the
 * OObjectConstructor given at construction.
 */
package info.quavilor.predefined;

import info.quavilor.common.typesystem.Bucket;
import info.quavilor.common.typesystem.BucketAcl;
import info.quavilor.common.typesystem.ObjectAcl;
import info.quavilor.common.typesystem.ObjectId;
import info.quavilor.common.typesystem.ObjectRef;
import info.quavilor.common.typesystem.Version;
import info.quavilor.pluggable.types.data.DBClass;
import info.quavilor.pluggable.types.data.OObject;
import info.quavilor.pluggable.types.data.SchemaFactory;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class QuavilorClass implements DBClass, SchemaFactory.DbClassInit<QuavilorClassField> {
    private final Bucket bucket;
    private final QuavilorClass superSchema;
    private final boolean embedded;
    private final BucketAcl acl;
    private final OObjectConstructor constructor;
    /**
     * Holds both inherited and declared fields; it stays null until init runs.
     */
    private Map<String, QuavilorClassField> fieldMap;
    private List<QuavilorClassField> fields;
    private String validationCode;
    /**
     * Set during init when at least one declared field is read-only. Inherited read-only fields
     * are not consulted.
     */
    private boolean hasReadOnly;

    public QuavilorClass(QuavilorClass superSchema, Bucket bucket, boolean embedded, BucketAcl acl, OObjectConstructor constructor, String validationCode) {
        this.bucket = bucket;
        this.superSchema = superSchema;
        this.acl = acl;
        this.embedded = embedded;
        this.constructor = constructor;
        this.validationCode = validationCode;
    }

    public QuavilorClass(QuavilorClass superSchema, Bucket bucket, BucketAcl acl, QuavilorClassField... fields) {
        // This form is never embedded and has no object constructor or validation code. It
        // initializes only when fields is non-null, so passing null leaves init for later.
        this(superSchema, bucket, false, acl, null, null);

        if (fields != null) {
            init(fields);
        }
    }

    @Override
    public void init(QuavilorClassField[] fields) {
        Objects.requireNonNull(fields);

        // The null fields list marks the class as uninitialized, which makes init callable only
        // once.
        if (this.fields != null) {
            throw new IllegalStateException("The fields are already initialized.");
        }

        this.fields = Collections.unmodifiableList(Arrays.asList(fields));

        Map<String, QuavilorClassField> fieldMap;

        if (getSuperClass() != null) {
            // The superclass must already be initialized, since copying its null map would throw.
            // The LinkedHashMap puts inherited fields first, in the superclass's order.
            fieldMap = new LinkedHashMap<>(getSuperClass().getFieldMap());
        } else {
            fieldMap = new LinkedHashMap<>();
        }

        // Positions continue after the inherited fields. For example, a superclass of size 3 plus
        // two declared fields gives those fields positions 3 and 4, and this class size 5.
        int size = getSuperClass() == null ? 0 : getSuperClass().size();

        for (QuavilorClassField field : fields) {
            if (!hasReadOnly && field.isReadOnly()) {
                hasReadOnly = true;
            }
            // field.init throws if the field already has a position, so one field object cannot
            // belong to two classes.
            field.init(size++);
            // A name already inherited replaces that entry in place. It keeps the inherited slot
            // in the order, and size grows by one less than the number of declared fields.
            fieldMap.put(field.getName(), field);
        }

        this.fieldMap = Collections.unmodifiableMap(fieldMap);
    }

    public OObjectConstructor getConstructor() {
        return constructor;
    }

    @Override
    public OObject newInstance(ObjectRef ref, ObjectAcl acl) {
        // A null ref gives the new object a null id and a null version.
        return getConstructor().newInstance(this, ref == null ? null : ref.getId(), ref == null ? null : ref.getVersion(), acl);
    }

    @Override
    public BucketAcl getAcl() {
        return acl;
    }

    @Override
    public boolean isEmbedded() {
        return embedded;
    }

    @Override
    public Bucket getBucket() {
        return bucket;
    }

    @Override
    public QuavilorClass getSuperClass() {
        return superSchema;
    }

    @Override
    public int size() {
        // Counts inherited fields too, and throws before init because the map is still null.
        return getFieldMap().size();
    }

    @Override
    public boolean hasField(String name) {
        return getFieldMap().containsKey(name);
    }

    @Override
    public QuavilorClassField getField(String name) {
        return getFieldMap().get(name);
    }

    @Override
    public Collection<QuavilorClassField> getFields() {
        return fields;
    }

    public Map<String, QuavilorClassField> getFieldMap() {
        return fieldMap;
    }

    @Override
    public Collection<QuavilorClassField> getAllFields() {
        return getFieldMap().values();
    }

    @Override
    public String getValidationCode() {
        return validationCode;
    }

    @Override
    public String toString() {
        // Shows the total field count, for example "schema <bucket>[5]".
        return "schema " + getBucket() + "[" + size() + "]";
    }

    @Override
    public boolean hasReadOnly() {
        return hasReadOnly;
    }

    public interface OObjectConstructor {
        OObject newInstance(QuavilorClass schema, ObjectId id, Version version, ObjectAcl acl);
    }

}
