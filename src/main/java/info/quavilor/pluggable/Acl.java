/*
 * Gets the bucket-level access list for a bucket, and declares BucketNotFound for lookups that
 * fail.
 */
package info.quavilor.pluggable;

import info.quavilor.common.error.BucketNotFound;
import info.quavilor.common.typesystem.BaseBucketAcl;
import info.quavilor.common.typesystem.Bucket;

public interface Acl {
    BaseBucketAcl getBucketAcl(Bucket bucket) throws BucketNotFound;
}
