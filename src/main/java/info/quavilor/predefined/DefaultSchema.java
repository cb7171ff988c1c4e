/*
 * Holds a map from buckets to database schemas and rebuilds it through a SchemaBuilder made from
 * the injected schema factory. Replacing, adding or deleting classes always builds a whole new map
 * from a full list of class specifications, then swaps it in with one field write. Lookups read
 * the current map and fail with IllegalStateException until a map has been set.
 */
package info.quavilor.predefined;

import info.quavilor.common.error.BucketNotFound;
import info.quavilor.common.error.SchemaNotCompatible;
import info.quavilor.common.typesystem.Bucket;
import info.quavilor.common.typesystem.SchemaBuilder;
import info.quavilor.pluggable.types.data.DBClass;
import info.quavilor.pluggable.types.data.DBClassField;
import info.quavilor.pluggable.types.data.DBSchema;
import info.quavilor.pluggable.types.data.Schema;
import info.quavilor.pluggable.types.data.SchemaFactory;
import info.quavilor.rest.conversion.ClassSpecification;
import info.quavilor.rest.util.Inject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

public class DefaultSchema implements Schema {
    /**
     * Stays null until the second constructor or a replace or delete call sets it. Each rebuild
     * swaps in a new map, and volatile lets readers on other threads see the new one.
     */
    private volatile Map<Bucket, DBSchema> schemas;
    private transient SchemaFactory<?, ?> schemaFactory;
    
    @Inject
    public DefaultSchema(SchemaFactory<?, ?> schemaFactory) {
        this.schemaFactory = schemaFactory;
    }
    
    public DefaultSchema(SchemaFactory<?, ?> schemaFactory, Map<Bucket, ? extends DBSchema> initialSchema) {
        this.schemaFactory = schemaFactory;
        this.schemas = new HashMap<>(initialSchema);
    }

    public SchemaFactory<?, ?> getSchemaFactory() {
        return schemaFactory;
    }
    
    /**
     * Every lookup goes through this check, so a schema that was never loaded fails fast instead
     * of returning null results.
     */
    protected Map<Bucket, DBSchema> getSchemas() {
        if (schemas == null) {
            throw new IllegalStateException("The schema is not initialized.");
        }
        return schemas;
    }

    public void replaceSchema(List<ClassSpecification> specs) throws SchemaNotCompatible {
        this.schemas = builder().addAll(specs).createSchema();
    }

    public void replaceClass(ClassSpecification spec) throws SchemaNotCompatible {
        replaceClass(Collections.singletonList(spec));
    }

    /**
     * For example, if the current buckets are A and B and specs cover B and C, the rebuild uses A,
     * the new B and C. The field is assigned only after createSchema returns, so a
     * SchemaNotCompatible failure keeps the old map.
     */
    public void replaceClass(List<ClassSpecification> specs) throws SchemaNotCompatible {
        List<ClassSpecification> currentSpecs = getSpecification();
        Set<Bucket> replaceSet = specs.stream().map(ClassSpecification::getBucket).collect(Collectors.toSet());

        currentSpecs.removeIf(spec -> replaceSet.contains(spec.getBucket()));
        currentSpecs.addAll(specs);

        schemas = builder().addAll(currentSpecs).createSchema();
    }

    public void deleteClass(Bucket bucket) throws SchemaNotCompatible {
        SchemaBuilder<?, ?> builder = builder().addAll(getSpecification());

        // Native buckets go through a separate drop method from other buckets.
        if (bucket.isNative()) {
            builder.dropNativeClass(null, bucket);
        } else {
            builder.dropClass(null, bucket);
        }

        schemas = builder.createSchema();
    }

    public <C extends DBClass & SchemaFactory.DbClassInit<F>, F extends DBClassField> SchemaBuilder<C, F> builder() {
        return new SchemaBuilder<>((SchemaFactory<C, F>) getSchemaFactory());
    }

    @Override
    public boolean contains(Bucket bucket) {
        // A bucket that maps to a null value counts as absent.
        return getSchemas().get(bucket) != null;
    }

    @Override
    public DBSchema get(Bucket bucket) throws BucketNotFound {
        DBSchema schema = getSchemas().get(bucket);
        if (schema == null) {
            throw new BucketNotFound(bucket);
        }
        return schema;
    }

    @Override
    public List<? extends DBSchema> getAll() {
        // Returns a copy, so the caller cannot change the map's contents through the list.
        return new ArrayList<>(getSchemas().values());
    }
}
