/*
 * Presents a stored OObject as a Document: a DocumentVisitor first gets the object's metadata,
 * then its fields as a hash of typed values. A static table maps each scalar Bucket to an adapter
 * that calls the matching TypeVisitor method. A field with one type parameter becomes a sequence
 * and one with two becomes a hash. An embedded class nests as a further hash, another class is
 * sent as a reference, and a null value goes out as visitNull.
 */
package info.quavilor.rest.conversion;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import info.quavilor.common.typesystem.Bucket;
import info.quavilor.common.typesystem.GeoPoint;
import info.quavilor.pluggable.types.data.DBClass;
import info.quavilor.pluggable.types.data.DBClassField;
import info.quavilor.pluggable.types.data.DBSchema;
import info.quavilor.pluggable.types.data.OObject;
import info.quavilor.pluggable.types.data.Ref;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class ObjectReader implements Document {
    /**
     * Static and shared by every reader; it is filled once in the static initializer and only read
     * afterwards.
     */
    private static final HashMap<Bucket, Typed<?>> types = new HashMap<>();

    static {
        types.put(Bucket.STRING, (Typed<String>) TypeVisitor::visitString);
        types.put(Bucket.INTEGER, (Typed<Long>) TypeVisitor::visitLong);
        types.put(Bucket.DOUBLE, (Typed<Double>) TypeVisitor::visitDouble);
        types.put(Bucket.BOOLEAN, (Typed<Boolean>) TypeVisitor::visitBoolean);
        types.put(Bucket.TIME, (Typed<LocalTime>) TypeVisitor::visitTime);
        types.put(Bucket.DATE, (Typed<LocalDate>) TypeVisitor::visitDate);
        types.put(Bucket.DATETIME, (Typed<LocalDateTime>) TypeVisitor::visitDateTime);
        types.put(Bucket.GEOPOINT, (Typed<GeoPoint>) TypeVisitor::visitGeoPoint);
        types.put(Bucket.JSON_ARRAY, (Typed<JsonArray>) TypeVisitor::visitJsonArray);
        types.put(Bucket.JSON_OBJECT, (Typed<JsonObject>) TypeVisitor::visitJsonObject);

        // Used for every non-embedded class schema, so such values are sent as references rather
        // than expanded.
        types.put(Bucket.OBJECT, (Typed<Ref>) TypeVisitor::visitRef);
    }

    private OObject object;

    public ObjectReader(OObject object) {
        this.object = object;
    }

    @Override
    public void accept(DocumentVisitor visitor) {
        // Metadata is visited before any field, so a visitor can rely on that order.
        visitor.visitMetadata(object.getRef(), object.getVersion(), object.getAcl());
        // The object's own class schema drives the walk; the hash built for it is handed on to the
        // document visitor.
        typedObject(object.getClassSchema()).accept((TypeVisitor.HashVisitor) hash -> {
            hash.accept(visitor);
        }, object);
    }

    /**
     * The count of type parameters picks the shape: none uses the field's own type, one gives a
     * collection of that element schema, and two or more give a map keyed by the first and valued
     * by the second.
     */
    private <T> Typed<T> typed(DBClassField field) {
        final DBSchema[] genericSchemas = field.getTypeParameters();

        if (genericSchemas.length == 0) {
            return typed(field.getType());
        } else if (genericSchemas.length == 1) {
            return (Typed<T>) (Typed<?>) typedCollection(genericSchemas[0]);
        } else {
            return (Typed<T>) (Typed<?>) typedMap(genericSchemas[0], genericSchemas[1]);
        }
    }

    private <T> Typed<T> typed(DBSchema schema) {
        if (schema.isClass()) {
            DBClass fieldSchema = schema.asClass();

            // An embedded class recurses into typedObject, so nested values appear inline as
            // hashes.
            if (fieldSchema.isEmbedded()) {
                return (Typed<T>) typedObject(fieldSchema);
            } else {
                return (Typed<T>) types.get(Bucket.OBJECT);
            }
        }

        return (Typed<T>) types.get(schema.getBucket());
    }

    private Typed<OObject> typedObject(DBClass schema) {
        return (visitor, object) -> visitor.visitHash(entryVisitor -> {
            for (DBClassField field : schema.getAllFields()) {

                // A hidden field is left out only when it holds no value; every other field is
                // emitted, and a field with no value goes out as visitNull.
                if (field.isHidden() && !object.hasValue(field)) {
                    continue;
                }

                entryVisitor.visitEntry(field.getName(), fieldVisitor -> {
                    // The adapter is resolved only when the entry's value is visited, not when the
                    // hash is built.
                    Typed<Object> typed = typed(field);
                    typed.acceptNullable(fieldVisitor, object.getValue(field));
                });
            }
        });

    }

    private <T> Typed<Collection<T>> typedCollection(DBSchema schema) {
        return (visitor, collection) -> {
            // The element adapter is resolved once per visit and reused for every element, and
            // elements keep the collection's iteration order.
            Typed<T> elementType = typed(schema);

            visitor.visitSequence(typeVisitor -> {
                for (T element : collection) {
                    elementType.acceptNullable(typeVisitor, element);
                }
            });
        };
    }

    private <K, V> Typed<Map<K, V>> typedMap(DBSchema keySchema, DBSchema elementSchema) {
        return (visitor, map) -> {
            Typed<K> keyType = typed(keySchema);
            Typed<V> elementType = typed(elementSchema);

            // Keys go through their own typed adapter, so they arrive at visitEntry(Type, Type),
            // and only a string-reporting key is turned into a string key.
            visitor.visitHash(entryVisitor -> {
                for (Map.Entry<K, V> entry : map.entrySet()) {
                    entryVisitor.visitEntry(
                            keyVisitor -> keyType.acceptNullable(keyVisitor, entry.getKey()),
                            elementVisitor -> elementType.acceptNullable(elementVisitor, entry.getValue())
                    );
                }
            });
        };
    }

    private interface Typed<T> {
        void accept(TypeVisitor visitor, T value);

        /**
         * Null is handled here so no accept implementation has to check for it.
         */
        default void acceptNullable(TypeVisitor visitor, T value) {
            if (value == null) {
                visitor.visitNull();
            } else {
                accept(visitor, value);
            }
        }
    }
}
