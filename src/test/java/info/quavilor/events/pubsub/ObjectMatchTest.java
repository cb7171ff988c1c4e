/*
 * Checks how ObjectMatch derives its match type from the requested match types, whether the object
 * matches now, the update, and any earlier version it was seen at. It also checks the JSON round
 * trip and the constructor's refusals. V3, an update of Person p1 to version 3, is shared by all
 * tests.
 */
package info.quavilor.events.pubsub;

import org.junit.jupiter.api.Test;

import java.util.Set;

import static org.junit.jupiter.api.Assertions.*;

/** ObjectMatch classification, its JSON and its error paths; ObjectUpdate with Operation.any. */
class ObjectMatchTest {
    static final Set<MatchType> ADD_REMOVE = Set.of(MatchType.add, MatchType.remove);
    static final ObjectUpdate V3 = new ObjectUpdate(Operation.update, "Person", "p1", "{\"age\":20}", 3L);

    @Test
    void classifiesChanges() {
        // With no earlier version the object is new, so a current match counts as add, and the
        // membership change is reported at the update's version 3.
        ObjectMatch add = new ObjectMatch(ADD_REMOVE, true, V3);
        assertEquals(MatchType.add, add.getMatchType());
        assertTrue(add.isNew());
        assertEquals(3, add.getChangedMembershipSince());

        // Seen at version 2 and matching now is a change, with 0 reported since membership did not
        // change.
        ObjectMatch change = new ObjectMatch(ADD_REMOVE, true, V3, 2L, true);
        assertEquals(MatchType.change, change.getMatchType());
        assertFalse(change.isNew());
        assertEquals(0, change.getChangedMembershipSince());
        // When only match is requested, the same case is reported as match.
        assertEquals(MatchType.match, new ObjectMatch(Set.of(MatchType.match), true, V3, 2L, true).getMatchType());

        // The earlier version 5 is newer than the update's 3, so the update is outdated, the type
        // falls back to match and since is -1.
        ObjectMatch outdated = new ObjectMatch(Set.of(MatchType.all), true, V3, 5L, true);
        assertEquals(MatchType.match, outdated.getMatchType());
        assertTrue(outdated.isOutdated());
        assertEquals(-1, outdated.getChangedMembershipSince());

        // Earlier version 2, not matching now: a remove, with since reported as 1 for update
        // version 3.
        ObjectMatch remove = new ObjectMatch(ADD_REMOVE, false, V3, 2L, true);
        assertEquals(MatchType.remove, remove.getMatchType());
        assertEquals(1, remove.getChangedMembershipSince());
    }

    @Test
    void jsonRoundTrips() {
        ObjectMatch change = new ObjectMatch(Set.of(MatchType.match), true, V3, 2L, true);
        assertEquals(change, ObjectMatch.fromJson(change.toJson()));
        // A delete carries no object body.
        ObjectUpdate delete = new ObjectUpdate(Operation.delete, "Person", "p1", null, 4L);
        ObjectMatch remove = new ObjectMatch(ADD_REMOVE, false, delete, 3L, true);
        assertEquals(remove, ObjectMatch.fromJson(remove.toJson()));
    }

    @Test
    void rejectsInvalidInput() {
        // Operation.any is refused for a concrete update.
        assertThrows(IllegalArgumentException.class, () -> new ObjectUpdate(Operation.any, "Person", "p1", null, 1L));
        // The derived type, add, is not among the requested ones, and the message lists both.
        assertEquals("Given match types ([remove]) do not match actual match type (add)!",
                assertThrows(IllegalArgumentException.class,
                        () -> new ObjectMatch(Set.of(MatchType.remove), true, V3, -1L, false, true)).getMessage());
        ObjectUpdate delete = new ObjectUpdate(Operation.delete, "Person", "p1", null, 4L);
        // A delete can't leave the object matching.
        assertEquals("Match impossible for delete operation!", assertThrows(IllegalArgumentException.class,
                () -> new ObjectMatch(Set.of(MatchType.all), true, delete, 3L, true, true)).getMessage());
        // Without a known earlier version, an object that does not match now can't be classified.
        assertEquals("Unknown version (-1) cannot match!", assertThrows(IllegalArgumentException.class,
                () -> new ObjectMatch(Set.of(MatchType.all), false, V3, -1L, true, true)).getMessage());
        // Null match types and a null update are both refused.
        assertThrows(IllegalArgumentException.class, () -> new ObjectMatch(null, true, V3, -1L, false, true));
        assertThrows(IllegalArgumentException.class, () -> new ObjectMatch(ADD_REMOVE, true, null, -1L, false, true));
    }
}
