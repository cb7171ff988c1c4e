/*
 * Describes a built-in data type for a native bucket: the Java class that holds its values,
 * whether it is simple, its default value, an optional parent type and a check on type parameters.
 * Every value is fixed at construction, and the getters return it unchanged.
 */
package info.quavilor.predefined;

import info.quavilor.common.typesystem.Bucket;
import info.quavilor.pluggable.types.data.DBSchema;
import info.quavilor.pluggable.types.data.DBType;

import java.util.function.Predicate;

public class QuavilorType implements DBType {
    private final Bucket bucket;
    private final Class<?> cls;
    private final Object defaultValue;
    private final boolean simple;
    /**
     * Checks the DBSchema array given as parameters when the type is used in parametrized form.
     */
    private final Predicate<DBSchema[]> parametrizationValidator;
    private final DBType parentType;

    public QuavilorType(Bucket bucket, Class<?> cls, boolean simple, Object defaultValue, DBType parentType, Predicate<DBSchema[]> parametrizationValidator) {
        // Only native buckets are accepted; any other bucket fails construction before a field is
        // set.
        if (!bucket.isNative())
            throw new IllegalArgumentException("The type " + bucket + " is not native.");
        this.parametrizationValidator = parametrizationValidator;
        this.bucket = bucket;
        this.cls = cls;
        this.defaultValue = defaultValue;
        this.simple = simple;
        this.parentType = parentType;
    }

    @Override
    public boolean isSimple() {
        return simple;
    }

    @Override
    public Predicate<DBSchema[]> getParametrizationValidator() {
        return parametrizationValidator;
    }

    @Override
    public Bucket getBucket() {
        return bucket;
    }

    @Override
    public boolean isNullable() {
        // Nullability follows from the default value: a type with no default (null) is nullable,
        // and one with any default is not.
        return getDefaultValue() == null;
    }

    @Override
    public Class<?> getNativeClass() {
        return cls;
    }

    @Override
    public Object getDefaultValue() {
        return defaultValue;
    }

    @Override
    public DBType getParentType() {
        return parentType;
    }

    @Override
    public String toString() {
        return "native schema " + getBucket();
    }
}
