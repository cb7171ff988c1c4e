/*
 * Looks up objects in a bucket that match a QBE example for a given user, returning either a
 * single OObject or the full list of matches.
 */
package info.quavilor.pluggable;

import info.quavilor.common.error.BucketNotFound;
import info.quavilor.common.typesystem.Bucket;
import info.quavilor.common.typesystem.QBE;
import info.quavilor.common.typesystem.UserInfo;
import info.quavilor.pluggable.types.data.OObject;

import java.util.List;

public interface QueryByExample {
    OObject findOne(Bucket bucket, QBE qbe, UserInfo userInfo) throws BucketNotFound;

    List<OObject> findAll(Bucket bucket, QBE qbe, UserInfo userInfo) throws BucketNotFound;
}
