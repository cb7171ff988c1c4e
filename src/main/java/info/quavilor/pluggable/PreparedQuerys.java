/*
 * A registry of prepared queries. prepareQuery stores a DbQuery and returns a string id, and the
 * other methods use that id to run the query with paging and parameters, inspect it or close it.
 */
package info.quavilor.pluggable;

import info.quavilor.common.error.QueryDisposed;
import info.quavilor.common.typesystem.Bucket;
import info.quavilor.common.typesystem.ObjectRef;
import info.quavilor.pluggable.types.DbQuery;

import java.util.List;
import java.util.Map;

public interface PreparedQuerys {

    String prepareQuery(DbQuery quavilorQuery);

    List<ObjectRef> executePreparedQuery(String id, int start, int limit, Object... parameters) throws QueryDisposed;

    boolean isClosed(String id);

    Map<String, Bucket> getParameters(String id);

    DbQuery getQuery(String id);

    void close(String id);

    List<String> listPreparedQueries();
}
