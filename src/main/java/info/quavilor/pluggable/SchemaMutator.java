package info.quavilor.pluggable;

import info.quavilor.common.error.SchemaNotCompatible;
import info.quavilor.common.typesystem.Bucket;
import info.quavilor.common.typesystem.BucketAcl;
import info.quavilor.common.typesystem.SchemaUpdate;
import info.quavilor.rest.conversion.ClassFieldSpecification;
import info.quavilor.rest.conversion.ClassSpecification;

import java.util.List;

/**
 * This interface specifies an API to mutate a schema.
 * <p>
 * If there is any error while mutating the schema, the method should throw an {@link SchemaNotCompatible} exception.
 * <p>
 * Each method receives the whole schema as it is at the time of the update.
 */
public interface SchemaMutator {

    /**
     * Mutates the schema by applying the given update to it.
     *
     * @param initialSchema the initial schema
     * @param schemaUpdate  the schema update to apply
     * @throws SchemaNotCompatible if the schema update couldn't be applied on the initial schema
     */
    default void mutate(List<ClassSpecification> initialSchema, SchemaUpdate schemaUpdate) throws SchemaNotCompatible {
        schemaUpdate.apply(initialSchema, this);
    }

    /**
     * Create a new class.
     *
     * @param schema             schema at the time of the update
     * @param classSpecification the new class specification
     */
    void createClass(List<ClassSpecification> schema, ClassSpecification classSpecification) throws SchemaNotCompatible;

    /**
     * Drop a class.
     *
     * @param schema     schema at the time of the update
     * @param bucketName the name of the bucket to drop
     */
    void dropClass(List<ClassSpecification> schema, Bucket bucketName) throws SchemaNotCompatible;

    /**
     * Drop a native class.
     *
     * @param schema     schema at the time of the update
     * @param bucketName the name of the bucket to drop
     */
    void dropNativeClass(List<ClassSpecification> schema, Bucket bucketName) throws SchemaNotCompatible;

    /**
     * Updates the ACL of a class
     *
     * @param schema    schema at the time of the update
     * @param classRef  the class to modify
     * @param newBucketAcl the new ACL of the class
     */
    void updateAcl(List<ClassSpecification> schema, Bucket classRef, BucketAcl newBucketAcl) throws SchemaNotCompatible;

    /**
     * Updates the validator code of a class.
     *
     * @param schema             schema at the time of the update
     * @param className          the class to modify
     * @param newValidatorSource the new validator source code
     */
    void updateValidationCode(List<ClassSpecification> schema, Bucket className, String newValidatorSource) throws SchemaNotCompatible;

    /**
     * Creates a field
     *
     * @param schema             schema at the time of the update
     * @param classRef           the class to modify
     * @param classFieldSpecification specifications of the new field
     */
    void createField(List<ClassSpecification> schema, Bucket classRef, ClassFieldSpecification classFieldSpecification) throws SchemaNotCompatible;

    /**
     * Renames a field.
     *
     * @param schema    schema at the time of the update
     * @param classRef  the class to modify
     * @param currentFieldName the current field name
     * @param newFieldName     new name of the field
     */
    void renameField(List<ClassSpecification> schema, Bucket classRef, String currentFieldName, String newFieldName) throws SchemaNotCompatible;

    /**
     * Moves a field to a new position.
     *
     * @param schema             schema at the time of the update
     * @param classRef           the class to modify
     * @param fieldName          the field to modify
     * @param newIndex           the new position of the field
     */
    void reorderField(List<ClassSpecification> schema, Bucket classRef, String fieldName, int newIndex) throws SchemaNotCompatible;

    /**
     * Updates the type of a class field.
     *
     * @param schema             schema at the time of the update
     * @param classRef           the class to modify
     * @param fieldName          the field to modify
     * @param targetClass        the target class
     * @param additionalClassRefs additional class references
     */
    void upcastField(List<ClassSpecification> schema, Bucket classRef, String fieldName, Bucket targetClass, Bucket[] additionalClassRefs) throws SchemaNotCompatible;

    /**
     * Drops a field.
     *
     * @param schema    schema at the time of the update
     * @param classRef  the class to modify
     * @param fieldName the field to modify
     */
    void dropField(List<ClassSpecification> schema, Bucket classRef, String fieldName) throws SchemaNotCompatible;

}
