/*
 * Models a client subscription: which operations and match types to follow in a bucket, an
 * optional query string and an optional fixed partition. Instances come from the nested builder,
 * from the constructors or from Gson JSON. They serialize back with toJsonObject or toJson, and
 * they decide whether a given ObjectUpdate or ObjectMatch concerns them. The SLA, result and the
 * cached JSON and topic strings are never written to JSON. Equality covers operations, match
 * types, bucket and query, while the hash covers only the query. Several getters lazily create and
 * store defaults, so even read-only calls can change state.
 */
package info.quavilor.events.pubsub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import info.quavilor.util.HashHelper;

import java.util.HashSet;
import java.util.Objects;
import java.util.Set;
import java.util.TreeSet;

public class StreamingQuery {

    private Set<Operation> operations;
    private Set<MatchType> matchTypes;
    private String bucket;
    private String query;
    /**
     * A value of -1, or any negative value, means no fixed partition, and computePartition then
     * hashes query and bucket instead.
     */
    private long queryPartition = -1;

    private transient QuerySLA sla;
    private transient QueryResult result;
    /**
     * Filled once by toJson and never cleared, so later changes to the returned sets or to the
     * result do not show up in it.
     */
    private transient String asJson;
    /**
     * Filled once by getTopic and never cleared, the same way as asJson.
     */
    private transient String topic;

    private StreamingQuery() {
    }

    public StreamingQuery(Set<Operation> operations, Set<MatchType> matchTypes, String bucket, String query,
                          QuerySLA sla, QueryResult result, Long queryPartition) {
        // Both sets are stored by reference, so the caller and this object share them.
        this.operations = operations;
        this.matchTypes = matchTypes;
        this.bucket = bucket;
        this.query = query;
        // A null partition becomes -1, meaning none.
        this.queryPartition = queryPartition != null ? queryPartition : -1;
        this.sla = sla;
        this.result = result;
    }

    public StreamingQuery(Set <Operation> operations, Set <MatchType> matchTypes, String bucket, String query,
                          QuerySLA sla, QueryResult result) {
        this(operations, matchTypes, bucket, query, sla, result, null);
    }

    public static StreamingQueryBuilder create() {
        return new StreamingQueryBuilder();
    }

    public static StreamingQueryBuilder create(StreamingQuery query) {
        return new StreamingQueryBuilder(query);
    }

    public static StreamingQuery fromJson(String json) {
        return fromJson(new JsonParser().parse(json).getAsJsonObject());
    }

    public static StreamingQuery fromJson(JsonObject streamingQuery) {
        // "bucket", "query", "operations" and "matchTypes" must all be present, or get returns
        // null and the following call throws NullPointerException; a JSON null query becomes a
        // null query.
        String bucket = streamingQuery.get("bucket").getAsString();
        String query = streamingQuery.get("query").isJsonNull() ? null : streamingQuery.get("query").getAsString();
        // The element's raw JSON text is parsed, so a number such as 3 gives 3, while a quoted "3"
        // keeps its quotes and fails with NumberFormatException.
        long queryPartition = streamingQuery.has("queryPartition") ? new Long(streamingQuery.get("queryPartition").toString()) : -1;


        Set<Operation> operations = new HashSet<>();
        JsonArray opArray = streamingQuery.get("operations").getAsJsonArray();
        for (JsonElement op : opArray)
            operations.add(Operation.valueOf(op.getAsString()));

        Set<MatchType> matchTypes = new HashSet<>();
        JsonArray matchArray = streamingQuery.get("matchTypes").getAsJsonArray();
        for (JsonElement match : matchArray)
            matchTypes.add(MatchType.valueOf(match.getAsString()));

        // Going through the builder gives a default QuerySLA; an empty "matchTypes" array stays
        // empty, because the builder only defaults a null set to match.
        return create().operations(operations).matchTypes(matchTypes).bucket(bucket).query(query)
                .queryPartition(queryPartition).build();
    }

    /**
     * The getters turn null sets into empty arrays, a null query is written as JSON null, and the
     * partition is written only when set, so fromJson restores -1 when it is absent.
     */
    public JsonObject toJsonObject() {
        JsonObject root = new JsonObject();

        JsonArray ops = new JsonArray();
        for (Operation op : getOperations()) {
            ops.add(new JsonPrimitive(op.name()));
        }
        root.add("operations", ops);
        JsonArray ms = new JsonArray();
        for (MatchType m : getMatchTypes()) {
            ms.add(new JsonPrimitive(m.name()));
        }
        root.add("matchTypes", ms);

        root.addProperty("bucket", bucket);
        root.addProperty("query", query);
        if (queryPartition>-1)
            root.addProperty("queryPartition", queryPartition);

        return root;
    }

    public String toJson() {
        if (asJson == null)
            asJson = toJsonObject().toString();

        return asJson;
    }

    /**
     * The id is the toString text, so it follows hash-set iteration order and includes the SLA's
     * string form, unlike getTopic, which sorts.
     */
    public String getId() {
        return toString();
    }

    public String getBucket() {
        return bucket;
    }

    public String getQuery() {
        return query;
    }

    public Set<MatchType> getMatchTypes() {
        // Creating and storing an empty set here lets every caller rely on a non-null set, and
        // later additions go into the stored set.
        if (matchTypes == null) matchTypes = new HashSet<>();
        return matchTypes;
    }

    public Set<Operation> getOperations() {
        if (operations == null) operations = new HashSet<>();
        return operations;
    }

    public QueryResult getResult() {
        // Creates and keeps an empty QueryResult; hasResult checks without creating one.
        if (result == null) result = new QueryResult();
        return result;
    }

    public boolean hasResult() {
        return result != null && result.hasResultSet();
    }

    public QuerySLA getSla() {
        // After this call hasSLA returns true even if no SLA was ever set.
        if (sla == null) sla = new QuerySLA();
        return sla;
    }

    public boolean hasSLA() {
        return sla != null;
    }

    public void setResult(QueryResult result) {
        this.result = result;
    }

    public void setSla(QuerySLA sla) {
        this.sla = sla;
    }

    /**
     * A fixed partition is reduced modulo the count: partition 7 with 4 partitions gives 3.
     * Otherwise the string query plus bucket is hashed, and a null query contributes the text
     * "null".
     */
    public int computePartition(int numPartitions) {
        if (queryPartition > -1) {
            return (int) (queryPartition % numPartitions);
        } else {
            return HashHelper.computePartition(query + bucket, numPartitions);
        }
    }

    /**
     * Stateless means every match type is match, or is remove on a simple query. So {match,
     * remove} with query "{}" is stateless, with query "x" it is stateful, and an empty set is
     * stateless.
     */
    public boolean isStateless() {
        return getMatchTypes().stream()
                .allMatch(matchType -> matchType == MatchType.match ||
                        (matchType == MatchType.remove && isSimple()));
    }

    public boolean isStateful() {
        return !isStateless();
    }


    /**
     * Sorting through a TreeSet puts the constants in declaration order, so equal sets always
     * yield the same topic. Example: bucket "b", null query, {match} and {any} give
     * "b/null/match/any".
     */
    public String getTopic() {
        if (topic == null) {
            StringBuilder b = new StringBuilder();
            for(MatchType match : new TreeSet<>(getMatchTypes())) {
                if (b.length() == 0) b.append(match.name());
                else b.append("_"+match.name());
            }
            String m = b.toString();
            b = new StringBuilder();
            for(Operation op : new TreeSet<>(getOperations())) {
                if (b.length() == 0) b.append(op.name());
                else b.append("_"+op.name());
            }
            String ops = b.toString();
            topic =  bucket + "/" + query + "/" + m + "/" + ops;
        }
        return topic;
    }

    @Override
    public String toString() {
        // Unlike getTopic, this uses unsorted hash-set order and "/" separators.
        StringBuilder b = new StringBuilder();
        for(MatchType match : getMatchTypes()) {
            if (b.length() == 0) b.append(match.name());
            else b.append("/"+match.name());
        }
        String m = b.toString();
        b = new StringBuilder();
        for(Operation op : getOperations()) {
            if (b.length() == 0) b.append(op.name());
            else b.append("/"+op.name());
        }
        String ops = b.toString();

        // Exactly one of "stateless" and "stateful" is printed, since each is the negation of the
        // other.
        return "{ " + bucket + ", " + (isSimple() ? "simple query" : query) + ": " + (isStateless() ? "stateless" : "") +
                (isStateful() ? "stateful" : "") + ", " +
                m + ", " + ops + ", " + (hasSLA() ? getSla() : "no SLA") + " }";
    }

    public boolean isComplex() {
        return !isSimple();
    }

    public boolean isSimple() {
        // Only an untrimmed "{}" counts, so " {} " is not simple, while an all-blank string is.
        return query == null || query.trim().length() == 0 || query.equals("{}");
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        StreamingQuery that = (StreamingQuery) o;

        if (!getOperations().equals(that.getOperations())) return false;
        if (!getMatchTypes().equals(that.getMatchTypes())) return false;
        if (getBucket() != null ? !getBucket().equals(that.getBucket()) : that.getBucket() != null) return false;
        return getQuery() != null ? getQuery().equals(that.getQuery()) : that.getQuery() == null;

    }

    public boolean deepEquals(Object o) {
        // A true result from equals guarantees o has this class, so the cast below cannot fail.
        if (!equals(o)) return false;

        StreamingQuery that = (StreamingQuery) o;

        // getSla and getResult create defaults on both sides when absent, so the comparison stores
        // new objects in both instances.
        return  Objects.equals(getSla(), that.getSla()) && Objects.equals(getResult(), that.getResult());
    }

    @Override
    public int hashCode() {
        // Only the query is hashed, which stays consistent with equals because equal objects have
        // equal queries; queries that share a query string but differ elsewhere collide.
        return query == null ? 0 : query.hashCode();
    }

    public StreamingQuery copyWithoutResult() {
        // The sets and the SLA are shared with the copy rather than duplicated. The result is left
        // null, and a null match-type set becomes {match} through build.
        StreamingQuery copy = StreamingQuery.create()
                .bucket(bucket)
                .matchTypes(matchTypes)
                .operations(operations)
                .query(query)
                .queryPartition(queryPartition)
                .sla(sla)
                .build();

        return copy;
    }

    public boolean matchesOperation(Operation operation) {
        // The constant any acts as a wildcard for every operation.
        return getOperations().contains(Operation.any) || getOperations().contains(operation);
    }

    public boolean matchesOperation(ObjectUpdate change) {
        return matchesOperation(change.getOperation());
    }

    public boolean matchesOperation(ObjectMatch match) {
        return matchesOperation(match.getUpdate().getOperation());
    }

    public boolean needsProcessing(ObjectUpdate change, boolean checkBucket) {
        // A stateful query accepts every operation. With checkBucket, the buckets must match, and
        // two null buckets count as equal.
        return (matchesOperation(change) || isStateful()) && (!checkBucket || Objects.equals(getBucket(), change.getBucket()));
    }

    public boolean needsProcessing(ObjectUpdate change) {
        return needsProcessing(change, true);
    }

    public boolean matchesMatchType(MatchType matchType) {
        // all is a wildcard, and match also covers add and change; with {match}, remove gives
        // false.
        return getMatchTypes().contains(MatchType.all) || getMatchTypes().contains(matchType) ||
                (getMatchTypes().contains(MatchType.match) && (matchType == MatchType.add || matchType == MatchType.change));
    }

    public boolean matchesMatchType(ObjectMatch match) {
        return matchesMatchType(match.getMatchType());
    }

    public boolean isRequestedByClient(ObjectMatch match) {
        return matchesOperation(match) && matchesMatchType(match);
    }

    public void dropResultSet() {
        // A later getResult call creates a fresh, empty QueryResult.
        this.result = null;
    }

    /**
     * Collects the same fields as StreamingQuery, and build fills in defaults where needed.
     */
    public static class StreamingQueryBuilder {
        private Set<Operation> operations;
        private Set<MatchType> matchTypes;
        private String bucket;
        private String query;
        private long queryPartition = -1;
        private QuerySLA sla;
        private QueryResult result;

        public StreamingQueryBuilder(StreamingQuery query) {
            // Copies references, so the built query shares its sets, SLA and result with the
            // source.
            this.operations = query.operations;
            this.matchTypes = query.matchTypes;
            this.bucket = query.bucket;
            this.query = query.query;
            this.queryPartition = query.queryPartition;
            this.sla = query.sla;
            this.result = query.result;
        }

        public StreamingQueryBuilder() {
        }

        public StreamingQueryBuilder operations(Operation... operations) {
            // Each call replaces any earlier set rather than adding to it, and duplicate arguments
            // collapse.
            this.operations = new HashSet<>();
            for (Operation o : operations) this.operations.add(o);
            return this;
        }

        public StreamingQueryBuilder matchTypes(MatchType... matchTypes) {
            this.matchTypes = new HashSet<>();
            for (MatchType m : matchTypes) this.matchTypes.add(m);
            return this;
        }

        public StreamingQueryBuilder operations(Set<Operation> operations) {
            // Stored by reference, and a null set here is replaced in build by {match} for match
            // types only.
            this.operations = operations;
            return this;
        }

        public StreamingQueryBuilder matchTypes(Set<MatchType> matchTypes) {
            this.matchTypes = matchTypes;
            return this;
        }

        public StreamingQueryBuilder bucket(String bucket) {
            this.bucket = bucket;
            return this;
        }

        public StreamingQueryBuilder query(String query) {
            this.query = query;
            return this;
        }

        public StreamingQueryBuilder queryPartition(long queryPartition) {
            this.queryPartition = queryPartition;
            return this;
        }

        public StreamingQueryBuilder sla(QuerySLA sla) {
            this.sla = sla;
            return this;
        }


        public StreamingQueryBuilder result(QueryResult result) {
            this.result = result;
            return this;
        }

        /**
         * Operations stay null if never set, and the getter later makes them an empty set, which
         * matches no operation unless the query is stateful.
         */
        public StreamingQuery build() {
            if (sla == null) sla(new QuerySLA());
            if (matchTypes == null) matchTypes(MatchType.match);
            return new StreamingQuery(operations, matchTypes, bucket, query, sla, result, queryPartition);
        }
    }

}
