/*
 * A REST error with the INVALID_TYPE_VALUE status that names the field and the type it failed to
 * match.
 */
package info.quavilor.common.error;

import info.quavilor.common.typesystem.Bucket;
import info.quavilor.pluggable.types.data.DBSchema;
import info.quavilor.predefined.QuavilorStatusCodes;
import info.quavilor.rest.error.RestException;

public class InvalidTypeValue extends RestException {
    private String field;
    private Bucket bucket;
    /**
     * Transient, so Java serialization of the exception leaves the schema out.
     */
    private transient DBSchema expectedType;

    /**
     * For field age and type bucket Integer the message reads "The value of the field age is not a
     * valid Integer."; the message-only constructor leaves all three fields null.
     */
    public InvalidTypeValue(String fieldName, Bucket fieldTypeBucket, DBSchema expectedType) {
        this("The value of the field " + fieldName + " is not a valid " + fieldTypeBucket.getName() + ".");
        this.field = fieldName;
        this.bucket = fieldTypeBucket;
        this.expectedType = expectedType;
    }

    public InvalidTypeValue(String message) {
        super(QuavilorStatusCodes.INVALID_TYPE_VALUE, message);
    }
}
