package info.quavilor.rest.conversion;

import info.quavilor.common.typesystem.Bucket;
import info.quavilor.common.typesystem.ObjectAcl;
import info.quavilor.common.typesystem.ObjectId;
import info.quavilor.common.typesystem.ObjectRef;
import info.quavilor.common.typesystem.Version;
import info.quavilor.pluggable.types.data.DBClass;
import info.quavilor.pluggable.types.data.DBClassField;
import info.quavilor.pluggable.types.data.DBSchema;
import info.quavilor.pluggable.types.data.OObject;
import info.quavilor.predefined.QuavilorClass;
import info.quavilor.predefined.QuavilorClassField;
import info.quavilor.predefined.QuavilorObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Supplier;

/**
 * Builds an OObject from Document callbacks: visitMetadata sets id, version and ACL, and
 * visitEntry stores each field value at its schema position.
 */
public class ObjectBuilder implements DocumentVisitor {
    private static final Map<Bucket, TypedVisitor<?>> typedVisitors = new HashMap<>();

    static {
        // Each entry casts consumer::accept to the one-method visitor for its bucket, so a value
        // is passed on only when the Type reports that kind. A bucket with no entry here makes
        // typedVisitor(DBSchema) return null.
        typedVisitors.put(Bucket.STRING, (type, consumer) -> type.accept((TypeVisitor.StringVisitor) consumer::accept));
        typedVisitors.put(Bucket.INTEGER, (type, consumer) -> type.accept((TypeVisitor.LongVisitor) consumer::accept));
        typedVisitors.put(Bucket.DOUBLE, (type, consumer) -> type.accept((TypeVisitor.DoubleVisitor) consumer::accept));
        typedVisitors.put(Bucket.BOOLEAN, (type, consumer) -> type.accept((TypeVisitor.BooleanVisitor) consumer::accept));
        typedVisitors.put(Bucket.TIME, (type, consumer) -> type.accept((TypeVisitor.TimeVisitor) consumer::accept));
        typedVisitors.put(Bucket.DATE, (type, consumer) -> type.accept((TypeVisitor.DateVisitor) consumer::accept));
        typedVisitors.put(Bucket.DATETIME, (type, consumer) -> type.accept((TypeVisitor.DateTimeVisitor) consumer::accept));
        typedVisitors.put(Bucket.GEOPOINT, (type, consumer) -> type.accept((TypeVisitor.GeoPointVisitor) consumer::accept));
        typedVisitors.put(Bucket.JSON_ARRAY, (type, consumer) -> type.accept((TypeVisitor.JsonArrayVisitor) consumer::accept));
        typedVisitors.put(Bucket.JSON_OBJECT, (type, consumer) -> type.accept((TypeVisitor.JsonObjectVisitor) consumer::accept));

        // Non-embedded class fields are read as references, not as nested hashes.
        typedVisitors.put(Bucket.OBJECT, (type, consumer) -> type.accept((TypeVisitor.RefVisitor) consumer::accept));
    }

    private final QuavilorClass schema;
    private final FieldVisitor fieldVisitor;
    private final Object[] values;
    private Version version;
    private ObjectId id;
    private ObjectAcl acl;

    /**
     * The values array has one slot per schema field and is indexed by getPosition, so positions
     * must lie in 0..size()-1.
     */
    public ObjectBuilder(DBClass schema) {
        this.schema = (QuavilorClass)schema;
        this.values = new Object[schema.size()];
        this.fieldVisitor = new FieldVisitor(schema) {
            @Override
            public void visitField(DBClassField field, Object value) {
                values[((QuavilorClassField)field).getPosition()] = value;
            }
        };
    }


    /**
     * Fields never visited stay null. If visitMetadata was not called, id, version and ACL are
     * null too.
     */
    public OObject build() {
        return new QuavilorObject(schema, id, version, acl, values);
    }

    @Override
    public void visitMetadata(ObjectRef ref, Version version, ObjectAcl acl) {
        this.id = ref.getId();
        this.version = version;
        this.acl = acl;
    }

    @Override
    public void visitEntry(String name, Type type) {
        fieldVisitor.visitEntry(name, type);
    }

    /**
     * The number of type parameters picks the decoder. Zero means a plain value, one a collection,
     * and two or more a map keyed by the first and valued by the second. Extra parameters are
     * ignored.
     */
    private TypedVisitor<?> typedVisitor(DBClassField field) {
        final DBSchema[] genericSchemas = field.getTypeParameters();

        if (genericSchemas.length == 0) {
            return typedVisitor(field.getType());
        }
        else if (genericSchemas.length == 1) {
            final DBSchema elementSchema = genericSchemas[0];

            // Only LIST keeps order and duplicates. Any other one-parameter bucket becomes a
            // HashSet, so duplicate elements collapse.
            if (field.getType().getBucket().equals(Bucket.LIST)) {
                return new CollectionVisitor<>(elementSchema, ArrayList::new);
            }
            else {
                return new CollectionVisitor<>(elementSchema, HashSet::new);
            }
        }
        else {
            return new MapVisitor(genericSchemas[0], genericSchemas[1]);
        }
    }

    /**
     * Embedded classes are decoded inline from a hash; any other class is read as a reference.
     */
    private <T> TypedVisitor<T> typedVisitor(DBSchema schema) {
        if (schema.isClass()) {
            DBClass fieldSchema = schema.asClass();

            if (fieldSchema.isEmbedded()) {
                return (TypedVisitor<T>) new ObjectVisitor(fieldSchema);
            }
            else {
                return (TypedVisitor<T>) typedVisitors.get(Bucket.OBJECT);
            }
        }

        return (TypedVisitor<T>) typedVisitors.get(schema.getBucket());
    }

    private interface TypedVisitor<T> {
        void visit(Type type, Consumer<T> consumer);
    }

    private class ObjectVisitor implements TypedVisitor<OObject> {
        private DBClass schema;

        public ObjectVisitor(DBClass schema) {
            this.schema = schema;
        }

        @Override
        public void visit(Type type, Consumer<OObject> consumer) {
            type.accept((TypeVisitor.HashVisitor) hash -> {
                // A null hash gives a null object rather than an empty instance.
                if (hash == null) {
                    consumer.accept(null);
                    return;
                }

                final OObject object = schema.newInstance();

                hash.accept(new FieldVisitor(schema) {
                    @Override
                    public void visitField(DBClassField field, Object value) {
                        object.setValue(field, value);
                    }
                });


                consumer.accept(object);
            });
        }
    }

    private abstract class FieldVisitor implements EntryVisitor.SimpleEntryVisitor {
        private DBClass schema;

        private FieldVisitor(DBClass schema) {
            this.schema = schema;
        }

        @Override
        public void visitEntry(String name, Type type) {
            DBClassField field = schema.getField(name);

            // Names the schema does not know are not stored; the Type is accepted with a null
            // visitor.
            if (field == null) {
                type.accept(null);
            }
            else {
                TypedVisitor<?> visitor = typedVisitor(field);
                visitor.visit(type, value -> visitField(field, value));
            }
        }

        public abstract void visitField(DBClassField field, Object value);
    }

    private class CollectionVisitor<E, C extends Collection<E>> implements TypedVisitor<C> {
        private TypedVisitor<E> elementVisitor;
        private Supplier<C> supplier;

        private CollectionVisitor(DBSchema elementSchema, Supplier<C> supplier) {
            elementVisitor = typedVisitor(elementSchema);
            this.supplier = supplier;
        }

        @Override
        public void visit(Type type, Consumer<C> consumer) {
            type.accept((TypeVisitor.SequenceVisitor) seq -> {
                if (seq == null) {
                    consumer.accept(null);
                    return;
                }

                C col = supplier.get();
                // The whole sequence goes to the element visitor, and each value it yields is
                // added to col.
                elementVisitor.visit(seq, col::add);
                consumer.accept(col);
            });
        }
    }

    private class MapVisitor implements TypedVisitor<Map<?, ?>> {
        private TypedVisitor<?> keyVisitor;
        private TypedVisitor<?> valueVisitor;

        public MapVisitor(DBSchema keySchema, DBSchema valueSchema) {
            keyVisitor = typedVisitor(keySchema);
            valueVisitor = typedVisitor(valueSchema);
        }

        @Override
        public void visit(Type type, Consumer<Map<?, ?>> consumer) {
            type.accept((TypeVisitor.HashVisitor) hash -> {
                if (hash == null) {
                    consumer.accept(null);
                    return;
                }

                Map<Object, Object> map = new HashMap<>();

                hash.accept(new EntryVisitor() {
                    // key and value live across entries. If a visitor does not call back, the
                    // previous entry's result is stored again.
                    Object key;
                    Object value;

                    @Override
                    public void visitEntry(Type keyType, Type valueType) {
                        keyVisitor.visit(keyType, k -> key = k);
                        valueVisitor.visit(valueType, v -> value = v);

                        // A repeated key overwrites the earlier value.
                        map.put(key, value);
                    }
                });

                consumer.accept(map);
            });
        }
    }
}
