/*
 * Represents a client's request about a StreamingQuery: whether to register, whether to start from
 * the beginning, an optional limit, sort and token. fromJson fills in defaults for missing or null
 * fields, and toJson writes them all back, so the two round-trip.
 */
package info.quavilor.events.websocket.messages;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import info.quavilor.events.pubsub.StreamingQuery;

public class QueryMessage {

    /**
     * -1 stands for no limit, both from the shorter constructors and from fromJson.
     */
    private int limit;
    private String sort;
    private StreamingQuery query;
    private boolean register;
    private String token;
    private boolean fromStart;

    public QueryMessage(StreamingQuery query, boolean register) {
        this(query, register, false);
    }

    public QueryMessage(StreamingQuery query, boolean register, boolean fromStart) {
        this(query, register, fromStart, null);
    }

    public QueryMessage(StreamingQuery query, boolean register, boolean fromStart, String token) {
        this(query, register, fromStart, -1, null, token);
    }

    public QueryMessage(StreamingQuery query, boolean register, boolean fromStart, int limit, String sort, String token) {
        this.query = query;
        this.register = register;
        this.fromStart = fromStart;
        this.limit = limit;
        this.sort = sort;
        this.token = token;
    }

    public String getToken() {
        return token;
    }

    public StreamingQuery getQuery() {
        return query;
    }

    public boolean isRegister() {
        return register;
    }

    public boolean fromStart() {
        return fromStart;
    }

    public int getLimit() {
        return limit;
    }

    public String getSort() {
        return sort;
    }

    public static QueryMessage fromJson(String json) {
        JsonObject source = new JsonParser().parse(json).getAsJsonObject();

        JsonElement current = source.get("register");
        // Registration defaults to true when the key is missing or null, while fromStart defaults
        // to false.
        boolean register = current != null && !current.isJsonNull() ? current.getAsBoolean() : true;

        // The JSON key is all lowercase "fromstart", matching toJson.
        current = source.get("fromstart");
        boolean fromStart = current != null && !current.isJsonNull() ? current.getAsBoolean() : false;

        current = source.get("sort");
        String sort = current != null && !current.isJsonNull() ? current.getAsString() : null;

        current = source.get("limit");
        // getAsInt throws NumberFormatException for a non-numeric value.
        int limit = current != null && !current.isJsonNull() ? current.getAsInt() : -1;

        current = source.get("token");
        String token = current != null && !current.isJsonNull() ? current.getAsString() : null;

        // The "query" object is required; without it, get returns null and this call throws.
        JsonObject query = source.get("query").getAsJsonObject();
        return  new QueryMessage(StreamingQuery.fromJson(query), register, fromStart, limit, sort, token);
    }

    public String toJson() {
        JsonObject root = new JsonObject();
        root.addProperty("register", register);
        root.addProperty("fromstart", fromStart);
        // The limit is always written, -1 included; a null token is written as JSON null, which
        // fromJson reads back as null, while a null sort is left out.
        root.addProperty("limit", limit);
        if (sort!=null) root.addProperty("sort", sort);
        root.addProperty("token", token);
        // The topic is output only, and fromJson does not read it.
        root.addProperty("topic", query.getTopic());
        root.add("query", query.toJsonObject());

        return root.toString();
    }

}
