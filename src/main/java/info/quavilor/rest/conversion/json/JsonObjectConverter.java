/*
 * Maps schema-driven objects (OObject) to JSON objects and back, using each object's DBClass.
 * toFormat writes an entity header (id, version, acl, writeSet) for non-embedded classes and then
 * the schema fields. toObject reads that header, creates the instance, and lets fieldsToObject
 * consume field keys by removing them from the JSON. Any key left over is then rejected. Nested
 * conversions share the Context: SCHEMA_ARGUMENT tells a nested call that it builds an embedded
 * object, and getSchemaClass picks the Java type each field converts as.
 */
package info.quavilor.rest.conversion.json;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import info.quavilor.common.error.BucketNotFound;
import info.quavilor.common.error.PermissionDenied;
import info.quavilor.common.typesystem.Bucket;
import info.quavilor.common.typesystem.ObjectAcl;
import info.quavilor.common.typesystem.ObjectId;
import info.quavilor.common.typesystem.ObjectRef;
import info.quavilor.common.typesystem.Version;
import info.quavilor.pluggable.types.data.DBClass;
import info.quavilor.pluggable.types.data.DBClassField;
import info.quavilor.pluggable.types.data.DBSchema;
import info.quavilor.pluggable.types.data.OObject;
import info.quavilor.pluggable.types.data.Ref;
import info.quavilor.pluggable.types.data.Schema;
import info.quavilor.rest.conversion.Accept;
import info.quavilor.rest.conversion.Context;
import info.quavilor.rest.conversion.Converter;
import info.quavilor.rest.error.BadRequest;
import info.quavilor.rest.error.RestException;
import info.quavilor.rest.service.EntityType;
import info.quavilor.rest.util.Inject;

import java.util.Set;

@Accept("application/json")
public class JsonObjectConverter extends Converter<OObject, JsonElement> {

    private static final String SCHEMA_ARGUMENT = "schema";
    private static final String BUCKET_ARGUMENT = "bucket";
    public static final String REMOVE_READONLY_ARGUMENT = "remove_readonly";

    private final Schema schema;

    @Inject
    public JsonObjectConverter(Schema schema) {
        this.schema = schema;
    }

    /**
     * For collections, the element schema is the map's second type parameter (its value type) or
     * the first parameter of any other collection. That schema sits in the context only for the
     * nested call, and the result is then validated against the field.
     */
    protected Object fieldToObject(Context context, DBClassField field, JsonElement value) throws RestException {
        DBSchema valueSchema = field.getType();
        DBSchema subSchema = valueSchema;
        if (valueSchema.isCollection()) {
            if (valueSchema.getBucket().equals(Bucket.MAP)) {
                subSchema = field.getTypeParameters()[1];
            } else {
                subSchema = field.getTypeParameters()[0];
            }
        }
        // The previous entry is restored afterwards, so sibling fields and the enclosing object
        // see their own schema again rather than this field's.
        DBSchema prevSchema = context.getArgument(SCHEMA_ARGUMENT);
        context.setArgument(SCHEMA_ARGUMENT, subSchema);
        Object result = toObject(context, getSchemaClass(getTargetClass(), field), value);
        context.setArgument(SCHEMA_ARGUMENT, prevSchema);
        // A reference is validated against the class of the bucket it points to, not against the
        // declared field type.
        if (result instanceof ObjectRef) {
            valueSchema = schema.getClass(((ObjectRef) result).getBucket());
        }
        field.validate(valueSchema, result);
        return result;
    }

    protected <C> JsonElement fieldToFormat(Context context, DBClassField field, Object value) throws RestException {
        return toFormat(context, getSchemaClass(getTargetClass(), field), value);
    }

    @Override
    public JsonElement toFormat(Context context, OObject source, Class<?>[] genericParams)
            throws RestException {
        if (source == null) return JsonNull.INSTANCE;

        final DBClass schema = source.getClassSchema();
        final JsonObject root = new JsonObject();
        // Embedded objects get no id, version, acl or writeSet; only their fields are written.
        if (!schema.isEmbedded()) {
            // Unassigned ids and special versions are omitted, so a fresh object is written
            // without "id" or "version".
            if (!source.getId().isNew()) {
                root.addProperty("id", source.getRef().getAsPath());
            }
            if (!source.getVersion().isSpecial()) {
                root.addProperty("version", source.getVersion().getAsLong());
            }
            root.add("acl", toFormat(context, ObjectAcl.class, source.getAcl()));
            if (source.hasWriteSet()) {
                root.add("writeSet", toFormat(context, new EntityType(Set.class, Ref.class), source.getWriteSet()));
            }
        }
        fieldsToFormat(context, schema, source, root);
        return root;
    }

    protected void fieldsToFormat(Context context, DBClass schema, OObject object, JsonObject root) throws RestException {
        for (final DBClassField field : schema.getAllFields()) {
            if (DBClass.OBJECT.hasField(field.getName())) continue;

            Object value;
            if (object.hasValue(field)) {
                value = object.getValue(field);
            } else {
                value = defaultValue(field);
            }

            // Hidden fields are output only when the context argument hidden_fields is true; it
            // defaults to false.
            if (field.isHidden() && !context.getArgument("hidden_fields", false)) {
                continue;
            }
            root.add(field.getName(), fieldToFormat(context, field, value));
        }
    }

    @Override
    public OObject toObject(Context context, JsonElement source, Class<?>[] genericParams)
            throws RestException {
        if (source.isJsonNull()) {
            return null;
        }
        final JsonObject root = source.getAsJsonObject();
        final OObject object;
        // A schema in the context means fieldToObject is converting an embedded field, so a bare
        // instance is created with no ref or ACL.
        DBClass cls = context.getArgument(SCHEMA_ARGUMENT);
        if (cls != null) {  //embedded
            object = cls.newInstance();
        } else {    //entity
            final ObjectRef ref;
            // Header keys are removed as they are read, so the unknown-field check below does not
            // count them.
            if (root.has("id")) {
                ref = ObjectRef.parse(
                        root.remove("id").getAsString(),
                        Version.fromJson(root.remove("version")));
            } else {
                // Without an id the object is new, and its bucket comes from the bucket context
                // argument.
                final Bucket bucket = context.getArgument(BUCKET_ARGUMENT);
                ref = ObjectRef.of(bucket, ObjectId.NEW);
            }
            final ObjectAcl acl = toObject(context, ObjectAcl.class, root.remove("acl"));
            object = create(ref,acl);

            if (root.has("writeSet")) {
                Set<Ref> writeSet = toObject(context, new EntityType(Set.class, Ref.class), root.remove("writeSet"));
                object.setWriteSet(writeSet);
            }
        }

        fieldsToObject(context, object.getClassSchema(), root, object,
                context.getArgument(REMOVE_READONLY_ARGUMENT, false));
        // fieldsToObject removed every key it matched to a field, so any entry still present names
        // no field of the schema.
        if (!root.entrySet().isEmpty()) {
            throw new BadRequest("The provided object of " + object.getClassSchema().getBucket() + " contains values of unknown fields.");
        }
        return object;
    }

    protected OObject create(ObjectRef ref, ObjectAcl acl) throws BucketNotFound, PermissionDenied {
        DBClass classSchema = schema.getClass(ref.getBucket());
        return classSchema.newInstance(ref, acl);
    }

    protected void fieldsToObject(Context context, DBClass schema, JsonObject root, OObject object,
                                  boolean removeReadOnly) throws RestException {
        for (final DBClassField field : schema.getAllFields()) {
            if (DBClass.OBJECT.hasField(field.getName())) continue;
            // With removeReadOnly set, values sent for read-only fields are dropped silently
            // instead of being applied or reported as unknown.
            if (field.isReadOnly() && removeReadOnly) {
                root.remove(field.getName());
                continue;
            }
            // While hidden_fields is off, a hidden field is skipped. If the client sent it anyway,
            // its key stays in root and toObject rejects the object for unknown fields.
            if (field.isHidden() && !context.getArgument("hidden_fields", false)) {
                continue;
            }
            // A field absent from the JSON is set to its default value, which is null for
            // class-typed fields.
            Object value = root.has(field.getName()) ?
                    fieldToObject(context, field, root.remove(field.getName())) : defaultValue(field);
            object.setValue(field, value);
        }
    }

    private Object defaultValue(DBClassField field) {
        if (field.getType().isType()) {
            return field.getType().asType().getDefaultValue();
        } else {
            return null;
        }
    }

    /**
     * Builds the EntityType a field's value converts as: the native class of the field type plus
     * one generic class per type parameter. For example, a collection field whose single parameter
     * is a non-embedded class yields the collection's native class with Ref.class as generic
     * argument.
     */
    public static EntityType<?> getSchemaClass(Class<? extends OObject> objectImpl, DBClassField field) {
        Class<?>[] genericClasses = EntityType.EMPTY_GENERIC_ARRAY;
        DBSchema[] genericParameters = field.getTypeParameters();
        if (genericParameters.length > 0) {
            genericClasses = new Class<?>[genericParameters.length];
            for (int i = 0; i < genericParameters.length; i++) {
                genericClasses[i] = getNativeClass(objectImpl, genericParameters[i]);
            }
        }
        return new EntityType(getNativeClass(objectImpl, field.getType()), genericClasses);
    }

    /**
     * Embedded classes map to objectImpl, other classes to Ref.class, and plain types to their own
     * native class. A null objectImpl works only when no embedded class is involved.
     */
    public static Class<?> getNativeClass(Class<? extends OObject> objectImpl, DBSchema schema) {
        if (schema.isClass()) {
            if (schema.asClass().isEmbedded()) {
                if (objectImpl == null) {
                    throw new UnsupportedOperationException("Embedded objects aren't supported.");
                }
                return objectImpl;
            } else {
                return Ref.class;
            }
        } else {
            return schema.asType().getNativeClass();
        }
    }
}
