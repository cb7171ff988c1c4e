/*
 * Holds one stored object as a schema reference plus an array of field values, indexed by each
 * field's position, together with its id, version and ACL. Objects whose schema is embedded carry
 * no id, version or ACL. The checking constructors and the id and version setters enforce this,
 * while the five-argument constructor stores its arguments unchecked. Field reads and writes go
 * through getValue and setValue. Identity for equals and hashCode is the schema's bucket, the id,
 * the version and the values compared element by element.
 */
package info.quavilor.predefined;

import info.quavilor.common.typesystem.ObjectAcl;
import info.quavilor.common.typesystem.ObjectId;
import info.quavilor.common.typesystem.ObjectRef;
import info.quavilor.common.typesystem.Version;
import info.quavilor.pluggable.types.data.DBClassField;
import info.quavilor.pluggable.types.data.OAccessLog;
import info.quavilor.pluggable.types.data.OAppLog;
import info.quavilor.pluggable.types.data.ODevice;
import info.quavilor.pluggable.types.data.OObject;
import info.quavilor.pluggable.types.data.OUser;

import java.time.LocalDateTime;
import java.util.Arrays;
import java.util.Objects;

public class QuavilorObject implements OObject, OUser, ODevice, OAppLog, OAccessLog {

    private final QuavilorClass schema;
    /**
     * One slot per schema field, addressed by QuavilorClassField position; its length is what
     * size() reports.
     */
    private final Object[] values;
    private ObjectId id;
    /**
     * Id and version are not final because setId and setVersion replace them after construction.
     */
    private Version version;
    private final ObjectAcl acl;

    public QuavilorObject(QuavilorClass schema, ObjectId id, Version version, ObjectAcl acl) {
        this.schema = schema;

        // Embedded classes reject any id or version and leave all three fields null, silently
        // ignoring the acl argument; other classes need a non-null id, version and acl, otherwise
        // requireNonNull throws NullPointerException.
        if (schema.isEmbedded()) {
            if (id != null || version != null)
                throw new IllegalArgumentException("Embeddable objects can't have an id nor a version.");
            this.id = null;
            this.version = null;
            this.acl = null;
        } else {
            this.id = Objects.requireNonNull(id);
            this.version = Objects.requireNonNull(version);
            this.acl = Objects.requireNonNull(acl);
        }
        // Every slot starts as null, and the length comes from schema.size().
        values = new Object[schema.size()];
    }

    public QuavilorObject(QuavilorClass schema, ObjectRef objectRef, ObjectAcl acl) {
        this(schema, objectRef.getId(), objectRef.getVersion(), acl);
    }

    public QuavilorObject(QuavilorObject object) {
        this(object.getClassSchema(), object.getId(), object.getVersion(), object.getAcl());
        // Validates again through the four-argument constructor, then copies the slots; the value
        // objects themselves are shared with the source, not cloned.
        System.arraycopy(object.values, 0, values, 0, values.length);
    }

    /**
     * Skips the embedded checks and keeps the given array as the backing store, so later writes to
     * that array show up in this object.
     */
    public QuavilorObject(QuavilorClass schema, ObjectId id, Version version, ObjectAcl acl, Object[] values) {
        this.schema = schema;
        this.id = id;
        this.version = version;
        this.acl = acl;
        this.values = values;
    }

    public Object[] getValues() {
        // Returns the backing array itself, so writes through it change this object's field
        // values.
        return values;
    }

    @Override
    public ObjectId getId() {
        return id;
    }

    @Override
    public void setId(ObjectId id) {
        // Only a placeholder id for which isNew holds may be replaced, and only by an id that is
        // not new. The embedded check runs before this.id is read because embedded objects hold a
        // null id. A null argument fails at the first check with NullPointerException.
        if (id.isNew())
            throw new IllegalArgumentException("New id can't be set");
        if (schema.isEmbedded()) {
            throw new IllegalStateException("Embedded objects do not have an id.");
        }
        if (!this.id.isNew()) {
            throw new IllegalStateException("Id already set.");
        }
        this.id = id;
    }

    @Override
    public Version getVersion() {
        return version;
    }

    @Override
    public ObjectAcl getAcl() {
        return acl;
    }

    @Override
    public QuavilorClass getClassSchema() {
        return schema;
    }

    @Override
    public int size() {
        return values.length;
    }

    @Override
    public Object getValue(DBClassField field) {
        // The field must be a QuavilorClassField, otherwise the cast throws ClassCastException,
        // and its position must lie inside the values array.
        final int position = ((QuavilorClassField) field).getPosition();
        return values[position];
    }

    @Override
    public void setValue(DBClassField field, Object value) {
        final int position = ((QuavilorClassField) field).getPosition();
        values[position] = value;
    }

    @Override
    public void setVersion(Version newVersion) {
        // Embedded objects accept only a version for which isNone holds; other objects accept any
        // non-null version.
        if (schema.isEmbedded() && !newVersion.isNone())
            throw new IllegalStateException("Embedded objects can not have a version.");
        this.version = Objects.requireNonNull(newVersion);
    }

    @Override
    public LocalDateTime getDate() {
        // Uses the OAccessLog default implementation for both the date getter and setter.
        return OAccessLog.super.getDate();
    }

    @Override
    public void setDate(LocalDateTime date) {
        OAccessLog.super.setDate(date);
    }

    @Override
    public int hashCode() {
        // Hashes the same components that equals compares, so equal objects get equal hashes.
        return Objects.hash(schema.getBucket(), id, version, Arrays.hashCode(values));
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this)
            return true;
        if (!(obj instanceof QuavilorObject))
            return false;
        QuavilorObject o = (QuavilorObject) obj;
        // Schemas are compared by bucket rather than by instance, and values element by element
        // using their own equals.
        if (!Objects.equals(schema.getBucket(), o.schema.getBucket()))
            return false;
        if (!Objects.equals(id, o.id))
            return false;
        if (!Objects.equals(version, o.version))
            return false;
        if (!Arrays.equals(values, o.values))
            return false;
        return true;
    }
}
