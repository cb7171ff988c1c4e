/*
 * A REST error with the SCHEMA_NOT_COMPATIBLE status whose message is prefixed with the bucket
 * name, or the bucket and field name, of the part that does not fit.
 */
package info.quavilor.common.error;

import info.quavilor.common.typesystem.Bucket;
import info.quavilor.predefined.QuavilorStatusCodes;
import info.quavilor.rest.error.RestException;

public class SchemaNotCompatible extends RestException {
    private Bucket bucket;
    private String field;

    public SchemaNotCompatible(Bucket bucket, String message) {
        this(bucket.getName() + ": " + message);
        this.bucket = bucket;
    }

    /**
     * For bucket Person and field age the message starts "Person.age: "; the field stays null when
     * the other constructors are used.
     */
    public SchemaNotCompatible(Bucket bucket, String fieldName, String message) {
        this(bucket.getName() + "." + fieldName + ": " + message);
        this.bucket = bucket;
        this.field = fieldName;
    }

    public SchemaNotCompatible(String message) {
        super(QuavilorStatusCodes.SCHEMA_NOT_COMPATIBLE, message);
    }
}
