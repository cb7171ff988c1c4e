/*
 * Wraps a set of DBObject entries as a query result; every constructor ends in the Set
 * constructor, which turns null into an empty set. Equality is set equality, independent of order.
 */
package info.quavilor.events.pubsub;

import info.quavilor.pluggable.types.data.VersionedRef;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

public class QueryResult {

    private Set<DBObject> resultSet;

    public QueryResult(Set<DBObject> resultSet) {
        if (resultSet == null) {
            this.resultSet = new HashSet<>();
        } else {
            // A supplied set is kept by reference, not copied, so later changes by the caller show
            // through getResultSet.
            this.resultSet = resultSet;
        }
    }

    public QueryResult() {
        this(new HashSet<DBObject>());
    }

    /**
     * Arrays and lists are copied into new sets, so duplicates under DBObject.equals collapse: two
     * entries for "a" v3 leave one.
     */
    public QueryResult(DBObject... resultSet) {
        this(resultSet == null ? null : Arrays.stream(resultSet).collect(Collectors.toSet()));
    }

    public QueryResult(List<DBObject> resultSet) {
        this(resultSet == null ? null : new HashSet<>(resultSet));
    }

    /**
     * The collection must not be null, because it is streamed before any null check.
     */
    public QueryResult(Collection<? extends VersionedRef> result) {
        this(result.stream().map(DBObject::new).collect(Collectors.toSet()));
    }

    public String toString() {
        return getResultSet().toString();
    }

    /**
     * Replaces a null field with a new empty set, so this never returns null.
     */
    public Set<DBObject> getResultSet() {
        if (resultSet == null) {
            resultSet = new HashSet<>();
        }

        return resultSet;
    }

    /**
     * False both for a null set and for an empty one.
     */
    public boolean hasResultSet() {
        return resultSet != null && !resultSet.isEmpty();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        QueryResult that = (QueryResult) o;

        return getResultSet() != null ? getResultSet().equals(that.getResultSet()) : that.getResultSet() == null;

    }

    @Override
    public int hashCode() {
        return getResultSet() != null ? getResultSet().hashCode() : 0;
    }
}
