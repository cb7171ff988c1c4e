/*
 * Creates the schema objects (types, classes and class fields) that make up a type system. C is
 * tied to F through DbClassInit, so a class built by createClass can later take an array of fields
 * of the factory's own field type.
 */
package info.quavilor.pluggable.types.data;

import info.quavilor.common.typesystem.Bucket;
import info.quavilor.common.typesystem.BucketAcl;
import info.quavilor.predefined.QuavilorAnnotation;
import info.quavilor.predefined.QuavilorClassField;

import java.util.Set;
import java.util.function.Predicate;

public interface SchemaFactory<C extends DBClass & SchemaFactory.DbClassInit<F>, F extends DBClassField> {
    <T> DBType createType(Bucket bucket, Class<T> type, boolean nullable, T defaultValue, DBType superType, Predicate<DBSchema[]> validator);

    C createClass(C superClass, Bucket bucket, boolean embedded, BucketAcl acl, String validationCode);

    F createClassField(String name, QuavilorAnnotation[] annotations, boolean predefined, int order, DBSchema typeSchema, Set<QuavilorClassField.QuavilorClassFieldFlag> flags, DBSchema[] schemas);

    /**
     * Lets a class be created before its fields and receive them later through init. This supports
     * classes whose fields refer back to classes that are still being built.
     */
    interface DbClassInit<F extends DBClassField> extends DBClass {
        void init(F[] fields);
    }
}
