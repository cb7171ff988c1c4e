/*
 * Round-trips websocket messages through their encoder and decoder classes. Query messages carry a
 * streaming query plus options, and match messages carry either one ObjectMatch or a result list,
 * with the query and a timestamp. It also checks which incomplete or unknown input the decoders
 * reject.
 */
package info.quavilor.events.websocket.messages;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import info.quavilor.events.pubsub.MatchType;
import info.quavilor.events.pubsub.ObjectMatch;
import info.quavilor.events.pubsub.ObjectUpdate;
import info.quavilor.events.pubsub.Operation;
import info.quavilor.events.pubsub.StreamingQuery;
import org.junit.jupiter.api.Test;

import java.time.LocalDateTime;
import java.util.List;
import java.util.Set;

import static org.junit.jupiter.api.Assertions.*;

/** Websocket QueryMessage and MatchMessage encoders and decoders. */
class MessageCodersTest {
    static final StreamingQuery QUERY = StreamingQuery.create().bucket("Person").query("{\"age\":{\"$gt\":18}}")
            .operations(Operation.insert, Operation.update).matchTypes(MatchType.add, MatchType.remove).build();
    static final LocalDateTime DATE = LocalDateTime.of(2020, 1, 2, 3, 4, 5);

    @Test
    void queryMessageRoundTrips() throws Exception {
        // Both flags are true here, so register and fromStart read back true, along with limit 10,
        // sort name and token tok.
        String text = new QueryMessageEncoder().encode(new QueryMessage(QUERY, true, true, 10, "name", "tok"));
        JsonObject json = JsonParser.parseString(text).getAsJsonObject();
        assertTrue(json.get("register").getAsBoolean());
        // The encoded JSON carries the query's topic string next to the message fields.
        assertEquals(QUERY.getTopic(), json.get("topic").getAsString());
        QueryMessage back = new QueryMessageDecoder().decode(text);
        assertEquals(10, back.getLimit());
        assertEquals("name", back.getSort());
        assertTrue(back.fromStart());
        assertEquals("tok", back.getToken());
        assertEquals(QUERY, back.getQuery());

        // With no register key, the decoder still treats the message as a registration.
        json.remove("register");
        assertTrue(new QueryMessageDecoder().decode(json.toString()).isRegister());
    }

    @Test
    void matchMessagesRoundTrip() throws Exception {
        ObjectUpdate update = new ObjectUpdate(Operation.insert, "Person", "p1", "{\"age\":20}", 3L);
        ObjectMatch match = new ObjectMatch(Set.of(MatchType.add, MatchType.remove), true, update);
        String text = new MatchMessageEncoder().encode(new MatchMessage(match, QUERY, DATE));
        // The LocalDateTime is written as an ISO instant with a Z suffix at the same clock time,
        // and decoding returns an equal LocalDateTime, so no offset is applied either way.
        assertEquals("2020-01-02T03:04:05Z", JsonParser.parseString(text).getAsJsonObject().get("date").getAsString());
        MatchMessage back = new MatchMessageDecoder().decode(text);
        assertEquals(match, back.getMatch());
        assertEquals(QUERY, back.getQuery());
        assertEquals(DATE, back.getDate());

        // A message built from a result list instead of a match decodes with isResult true and the
        // same elements.
        List<JsonElement> result = List.of(JsonParser.parseString("{\"name\":\"Ann\"}"));
        MatchMessage list = new MatchMessageDecoder().decode(new MatchMessageEncoder().encode(
                new MatchMessage(result, QUERY, DATE)));
        assertTrue(list.isResult());
        assertEquals(result, list.getResult());
    }

    @Test
    void rejectsIncompleteMessages() throws Exception {
        // A match message with a null match still encodes, but decoding it throws
        // NullPointerException.
        String empty = new MatchMessageEncoder().encode(new MatchMessage((ObjectMatch) null, QUERY, DATE));
        assertThrows(NullPointerException.class, () -> new MatchMessageDecoder().decode(empty));
        assertThrows(NullPointerException.class, () -> new QueryMessageDecoder().decode("{\"register\":true}"));
        // Replacing an operation name with an unknown one makes the decoder throw
        // IllegalArgumentException.
        String unknown = new QueryMessage(QUERY, true).toJson().replace("\"insert\"", "\"upsert\"");
        assertThrows(IllegalArgumentException.class, () -> new QueryMessageDecoder().decode(unknown));
    }
}
