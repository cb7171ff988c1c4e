package info.quavilor.common.typesystem;

import info.quavilor.pluggable.types.data.DBClassField;

import java.util.Arrays;
import java.util.List;

/**
 * Keeps an operation that needs to be performed for an update. The {@link #field} must be non-null.
 */
public class UpdateOperation {

    /**
     * The query path to the field the operation should be performed on. The path is relative to the referenced object.
     */
    private String path;

    /**
     * The field descriptor of the updated field.
     */
    private DBClassField field;

    /**
     * The operation to perform.
     */
    private Operation operation;

    /**
     * The value for the operation.
     */
    private Object value;

    public enum Operation {

        set,
        inc(Bucket.INTEGER),
        dec(Bucket.INTEGER),

        put(Bucket.MAP),

        remove(Bucket.MAP, Bucket.SET, Bucket.LIST),

        push(Bucket.LIST),
        pop(Bucket.LIST),

        shift(Bucket.LIST),
        add(Bucket.SET),

        unshift(Bucket.LIST),

        replace(Bucket.LIST);

        private List<Bucket> supportedTypes;

        Operation(Bucket... supportedTypes) {
            this.supportedTypes = Arrays.asList(supportedTypes);
        }

        /**
         * Returns for the given bucket if the operation is supported or not.
         *
         * @param bucket the bucket to check
         * @return {@code true} if the operation is supported by the bucket, {@code false} otherwise.
         */
        public boolean supports(Bucket bucket) {
            if (getSupportedTypes().size() == 0) {
                return true;
            }
            return getSupportedTypes().contains(bucket);
        }

        public List<Bucket> getSupportedTypes() {
            return supportedTypes;
        }
    }

    public UpdateOperation(String path, Operation operation, DBClassField field, Object value) {
        this.path = path;
        this.operation = operation;
        this.field = field;
        this.value = value;
        if (!operation.supports(field.getType().getBucket()) || field.isReadOnly() || field.isHidden()) {
            throw new UnsupportedOperationException("The field " + field + " doesn't support the operation " + operation
                    .name());
        }
    }

    public String getPath() {
        return path;
    }

    public String getParam() {
        return path.substring(path.lastIndexOf(".") + 1);
    }
    
    public Operation getOperation() {
        return operation;
    }

    public DBClassField getField() {
        return field;
    }

    public Object getValue() {
        return value;
    }
}
