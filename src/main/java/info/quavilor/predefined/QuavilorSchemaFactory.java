/*
 * Builds Quavilor schema pieces for the SchemaFactory contract: classes, class fields, types and
 * objects. Each method is a direct constructor call, with no caching or validation of its own
 * beyond what those constructors do.
 */
package info.quavilor.predefined;

import info.quavilor.common.typesystem.Bucket;
import info.quavilor.common.typesystem.BucketAcl;
import info.quavilor.common.typesystem.ObjectAcl;
import info.quavilor.common.typesystem.ObjectId;
import info.quavilor.common.typesystem.Version;
import info.quavilor.pluggable.types.data.DBSchema;
import info.quavilor.pluggable.types.data.DBType;
import info.quavilor.pluggable.types.data.OObject;
import info.quavilor.pluggable.types.data.SchemaFactory;

import java.util.Set;
import java.util.function.Predicate;

public class QuavilorSchemaFactory implements SchemaFactory<QuavilorClass, QuavilorClassField> {
    @Override
    public QuavilorClass createClass(QuavilorClass superSchema, Bucket bucket, boolean embedded, BucketAcl acl, String validator) {
        // Gives the new class createObject as a method reference, along with its superclass,
        // bucket, embedded flag, ACL and validator.
        return new QuavilorClass(superSchema, bucket, embedded, acl, this::createObject, validator);
    }

    @Override
    public QuavilorClassField createClassField(String name, QuavilorAnnotation[] annotations, boolean isPredefined, int order, DBSchema typeSchema, Set<QuavilorClassField.QuavilorClassFieldFlag> flags, DBSchema... genericParameters) {
        // Reorders the arguments, because the QuavilorClassField constructor takes the generic
        // parameters before the flags.
        return new QuavilorClassField(name, annotations, isPredefined, order, typeSchema, genericParameters, flags);
    }

    @Override
    public <T> DBType createType(Bucket bucket, Class<T> typeClass, boolean simple, T defaultValue, DBType parentType, Predicate<DBSchema[]> parametrizationValidator) {
        return new QuavilorType(bucket, typeClass, simple, defaultValue, parentType, parametrizationValidator);
    }


    /**
     * Builds an object whose value slots are all null and sized from the class. For an embedded
     * class the id and version must be null; otherwise id, version and acl must all be non-null.
     */
    public OObject createObject(QuavilorClass cls, ObjectId id, Version version, ObjectAcl acl) {
        return new QuavilorObject(cls, id, version, acl);
    }
}
