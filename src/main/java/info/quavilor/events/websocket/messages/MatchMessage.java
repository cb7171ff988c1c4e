/*
 * Carries, for one StreamingQuery and a timestamp, either a single ObjectMatch or a list of raw
 * JSON result elements, and converts to and from a JSON text. The timestamp is kept as a UTC
 * LocalDateTime. In JSON it is written with an explicit offset and converted back to UTC on
 * reading.
 */
package info.quavilor.events.websocket.messages;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import info.quavilor.events.pubsub.ObjectMatch;
import info.quavilor.events.pubsub.StreamingQuery;

import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.StreamSupport;

public class MatchMessage {

    /**
     * Each constructor sets only one of match and result; isResult tells them apart.
     */
    private ObjectMatch match;
    private List<JsonElement> result;
    private StreamingQuery query;
    private LocalDateTime date;

    public MatchMessage(ObjectMatch match, StreamingQuery query, LocalDateTime date) {
        this.match = match;
        this.query = query;
        this.date = date;
    }

    public MatchMessage(List<JsonElement> result, StreamingQuery query, LocalDateTime date) {
        this.result = result;
        this.query = query;
        this.date = date;
    }

    public boolean isResult() {
        return result != null;
    }

    public ObjectMatch getMatch() {
        return match;
    }

    public List<JsonElement> getResult() {
        return result;
    }

    public StreamingQuery getQuery() {
        return query;
    }

    public LocalDateTime getDate() {
        return date;
    }

    public static MatchMessage fromJson(String json) {
        JsonObject source = new JsonParser().parse(json).getAsJsonObject();
        StreamingQuery query = StreamingQuery.fromJson(source.getAsJsonObject("query"));
        // The parsed offset is converted to UTC and then dropped, so a +02:00 time becomes a local
        // time two hours earlier.
        LocalDateTime date = OffsetDateTime.parse(source.get("date").getAsString(), DateTimeFormatter.ISO_OFFSET_DATE_TIME)
                .withOffsetSameInstant(ZoneOffset.UTC).toLocalDateTime();

        // match or result (differentiator)
        JsonElement current = source.get("match");
        // When "match" is absent or JSON null, "result" must be an array, or a
        // NullPointerException or IllegalStateException follows.
        if (current != null && !current.isJsonNull()) {
            return new MatchMessage(ObjectMatch.fromJson(current.getAsJsonObject()), query, date);
        } else {
            JsonArray array = source.get("result").getAsJsonArray();
            List<JsonElement> result =  StreamSupport.stream(array.spliterator(), false).collect(Collectors.toList());
            return new MatchMessage(result, query, date);
        }
    }

    public String toJson() {
        JsonObject root = new JsonObject();
        // The topic is written for readers of the JSON, but fromJson never reads it back.
        root.addProperty("topic", query.getTopic());
        root.add("query", query.toJsonObject());
        // date is treated as UTC, so the ISO text ends in "Z".
        root.addProperty("date", date.atOffset(ZoneOffset.UTC).format(DateTimeFormatter.ISO_OFFSET_DATE_TIME));

        if (match != null)
            root.add("match", match.toJsonObject());

        if (result != null) {
            JsonArray array = new JsonArray();
            result.forEach(array::add);
            root.add("result", array);
        }
        return root.toString();
    }
}
