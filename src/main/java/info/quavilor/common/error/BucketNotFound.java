/*
 * A REST error with the BUCKET_NOT_FOUND status; the bucket constructor builds its message from
 * the bucket's name.
 */
package info.quavilor.common.error;

import info.quavilor.common.typesystem.Bucket;
import info.quavilor.predefined.QuavilorStatusCodes;
import info.quavilor.rest.error.RestException;

public class BucketNotFound extends RestException {
    private Bucket bucket;

    /**
     * The bucket field is set only here; the message-only constructor leaves it null.
     */
    public BucketNotFound(Bucket bucket) {
        this("The bucket " + bucket.getName() + " is not found.");
        this.bucket = bucket;
    }

    public BucketNotFound(String message) {
        super(QuavilorStatusCodes.BUCKET_NOT_FOUND, message);
    }
}
