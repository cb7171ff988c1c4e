package info.quavilor.pluggable;

import info.quavilor.common.error.QueryNotSupported;
import info.quavilor.common.typesystem.Bucket;
import info.quavilor.common.typesystem.ObjectRef;
import info.quavilor.common.typesystem.UserInfo;
import info.quavilor.pluggable.types.data.OObject;

import java.util.stream.Stream;

public interface AdhocQuerys {

    /**
     * Queries the database for refs.
     *
     * @param bucket plain bucket name (if not, will fail)
     * @param query  raw query
     * @param offset offset to start from
     * @param limit  max number of objects to return
     * @param orderBy order by clause
     * @param userInfo user info is MANDATORY for queries, because otherwise filtering by _Acl isn't possible.
     */
    Stream<ObjectRef> queryIds(Bucket bucket, String query, int offset, int limit, String orderBy,
                               UserInfo userInfo) throws QueryNotSupported;

    Stream<OObject> query(Bucket bucket, String query, int offset, int limit, String orderBy,
                          UserInfo userInfo) throws QueryNotSupported;

    Long count(Bucket bucket, String query, UserInfo userInfo) throws QueryNotSupported;


}
