/*
 * Checks StreamingQuery as built by its fluent builder: its topic string, statefulness, JSON round
 * trips and partition choice. It also checks the two filters that decide whether an update needs
 * processing and whether a match is sent to the client. query() builds the shared query on Persons
 * older than 18, asking for add and remove on insert and update.
 */
package info.quavilor.events.pubsub;

import org.junit.jupiter.api.Test;

import java.util.Set;

import static org.junit.jupiter.api.Assertions.*;

/** StreamingQuery topics, statefulness, JSON, partitions and what it asks for. */
class StreamingQueryTest {
    static final String AGE = "{\"age\":{\"$gt\":18}}";

    static StreamingQuery query() {
        return StreamingQuery.create().bucket("Person").query(AGE)
                .operations(Operation.insert, Operation.update).matchTypes(MatchType.add, MatchType.remove).build();
    }

    @Test
    void describesSubscription() {
        StreamingQuery q = query();
        // The topic joins bucket, query text, match types and operations with slashes, with each
        // list joined by underscores.
        assertEquals("Person/" + AGE + "/add_remove/insert_update", q.getTopic());
        assertTrue(q.isStateful());
        assertEquals(q, StreamingQuery.fromJson(q.toJson()));
        // With no pinned partition, the query itself yields partition 4 of 8. A pinned query
        // partition of 11 yields 3 of 8, and that survives JSON.
        assertEquals(4, q.computePartition(8));
        StreamingQuery pinned = StreamingQuery.fromJson(StreamingQuery.create(q).queryPartition(11).build().toJson());
        assertEquals(3, pinned.computePartition(8));
        // A bucket-only query keeps a null query and counts as simple.
        StreamingQuery wholeBucket = StreamingQuery.fromJson(StreamingQuery.create().bucket("Person").build().toJson());
        assertNull(wholeBucket.getQuery());
        assertTrue(wholeBucket.isSimple());
    }

    @Test
    void defaultBuildAndStatelessness() {
        StreamingQuery plain = StreamingQuery.create().bucket("Person").query(AGE).build();
        // By default match types hold only match and operations are empty.
        assertEquals(Set.of(MatchType.match), plain.getMatchTypes());
        assertTrue(plain.getOperations().isEmpty());
        assertTrue(plain.isStateless());
        // Statefulness also depends on the query: remove over an empty query is stateless, but
        // over a real filter it is stateful.
        assertTrue(StreamingQuery.create().query("{}").matchTypes(MatchType.remove).build().isStateless());
        assertTrue(StreamingQuery.create().query(AGE).matchTypes(MatchType.remove).build().isStateful());
    }

    @Test
    void decidesWhatTheClientWants() {
        StreamingQuery q = query();
        ObjectUpdate insert = new ObjectUpdate(Operation.insert, "Person", "p1", "{}", 3L);
        ObjectUpdate delete = new ObjectUpdate(Operation.delete, "Person", "p1", null, 4L);
        assertTrue(q.isRequestedByClient(new ObjectMatch(Set.of(MatchType.add, MatchType.remove), true, insert)));
        // A change is not wanted when only add and remove are requested. The delete remove below
        // is rejected too, although remove is requested, because q lists only insert and update.
        assertFalse(q.isRequestedByClient(new ObjectMatch(Set.of(MatchType.all), true, insert, 2L, true)));
        assertFalse(q.isRequestedByClient(new ObjectMatch(Set.of(MatchType.all), false, delete, 3L, true)));
        StreamingQuery matches = StreamingQuery.create().bucket("Person").query(AGE).operations(Operation.any).build();
        // With Operation.any and the default match type, a match case is accepted.
        assertTrue(matches.isRequestedByClient(new ObjectMatch(Set.of(MatchType.all), true, insert, 2L, true)));

        ObjectUpdate carDelete = new ObjectUpdate(Operation.delete, "Car", "c1", null, 1L);
        // An update in another bucket is not processed by default; passing false as the second
        // argument makes needsProcessing accept it.
        assertFalse(q.needsProcessing(carDelete));
        assertTrue(q.needsProcessing(carDelete, false));
        StreamingQuery inserts = StreamingQuery.create().bucket("Person").operations(Operation.insert).build();
        // An insert-only query skips deletes.
        assertFalse(inserts.needsProcessing(delete));
        assertTrue(inserts.needsProcessing(insert));
    }
}
