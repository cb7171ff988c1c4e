/*
 * Pairs an object update with the version and match status last processed for that object and
 * derives from them whether the update is outdated, new, and which match type applies: add,
 * change, remove or match. The constructor stores the state first, computes the most specific
 * type, then narrows add or change to match when the caller asked only for match. Instances
 * convert to and from JSON, with the string form cached.
 */
package info.quavilor.events.pubsub;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Collections;
import java.util.Set;

public class ObjectMatch {

    private final MatchType matchType;

    public boolean isMatch() {
        return match;
    }

    public boolean isOutdated() {
        // An update version of -1 is never outdated; version 5 with last processed 5 is outdated.
        return update.getVersion() > -1 && update.getVersion() <= lastProcessedObjectVersion;
    }

    private boolean match;

    public long getLastProcessedObjectVersion() {
        return lastProcessedObjectVersion;
    }

    private long lastProcessedObjectVersion = -1L;

    public boolean wasMatch() {
        return lastMatchStatus;
    }

    private boolean lastMatchStatus = false;


    public ObjectMatch(Set<MatchType> matchTypes, boolean match, ObjectUpdate update, long lastProcessedObjectVersion, boolean lastMatchStatus, boolean validate) {
        if (validate) {
            if (lastProcessedObjectVersion == -1L && lastMatchStatus) {
                throw new IllegalArgumentException("Unknown version (-1) cannot match!");
            }
            if (matchTypes == null) {
                throw new IllegalArgumentException("MatchType must not be null!");
            }
            if (update == null) {
                throw new IllegalArgumentException("Update must not be null!");
            }
        }
        this.match = match;
        this.update = update;
        this.lastProcessedObjectVersion = lastProcessedObjectVersion;
        this.lastMatchStatus = lastMatchStatus;

        // Must run after the fields above are set, because the computation reads match, update and
        // lastProcessedObjectVersion.
        MatchType type = getMostSpecificMatchType();

        // Example: an object newly matches (add) and the subscriber asked only for {match}, so the
        // stored type becomes match.
        if ((type == MatchType.add || type == MatchType.change) && !matchTypes.contains(type) && matchTypes.contains(MatchType.match)) {
            this.matchType = MatchType.match;
        } else {
            // With validation, the computed type must be requested explicitly or covered by all.
            if (validate && !matchTypes.contains(MatchType.all) && !matchTypes.contains(type)) {
                throw new IllegalArgumentException("Given match types (" + matchTypes + ") do not match actual match type" + " (" + type.name() + ")!");
            }
            this.matchType = type;
        }


        if (validate) {
            if (match && update.getOperation() == Operation.delete) {
                throw new IllegalArgumentException("Match impossible for delete operation!");
            }
        }
    }

    public ObjectMatch(Set<MatchType> matchTypes, boolean match, ObjectUpdate update, long lastProcessedObjectVersion, boolean lastMatchStatus) {
        this(matchTypes, match, update, lastProcessedObjectVersion, lastMatchStatus, false);
    }

    public ObjectMatch(Set<MatchType> matchTypes, boolean match, ObjectUpdate update) {
        this(matchTypes, match, update, -1L, false);
    }

    public MatchType getMostSpecificMatchType() {
        // An outdated matching update can only report match; any non-match is remove regardless of
        // version.
        if (match) {
            if (isOutdated()) {
                return MatchType.match;
            }
            if (isNew()) {
                return MatchType.add;
            } else {
                return MatchType.change;
            }
        } else {
            return MatchType.remove;
        }
    }

    public MatchType getMatchType() {
        return matchType;
    }


    /**
     * Returns the version distance since the match status last changed.
     *
     * @return -1 for outdated or unversioned updates, 0 if the match status is unchanged, otherwise the version distance
     */
    public long getChangedMembershipSince() {
        // Example: last processed 3 with status false, update 7 now matching, gives 7 - 3 = 4.
        // With no prior version the update's own version is returned.
        if (isOutdated() || update.getVersion() < 0L) {
            return -1L;
        }
        if (lastProcessedObjectVersion < 0L) {
            return update.getVersion();
        } else if (match == lastMatchStatus) {
            return 0L;
        } else if (!match && update.getVersion() == Long.MAX_VALUE) {
            return Long.MAX_VALUE;
        } else {
            return update.getVersion() - lastProcessedObjectVersion;
        }

    }


    /**
     * @return True if the update is not outdated and is a mismatch, the first known state or a change of the match status.
     */
    public boolean isNew() {
        // Every non-outdated mismatch counts as new, as does the first known state or a flipped
        // status.
        return !isOutdated() && (!match || lastProcessedObjectVersion < 0L || match != lastMatchStatus);
    }

    public ObjectUpdate getUpdate() {
        return update;
    }

    private ObjectUpdate update;
    /**
     * Filled on the first toJson call and never recomputed.
     */
    private transient String asJson;

    public static ObjectMatch fromJson(String json) {
        return fromJson(new JsonParser().parse(json).getAsJsonObject());
    }

    public String toJson() {
        if (asJson == null) {
            asJson = toJsonObject().toString();
        }

        return asJson;
    }

    public static ObjectMatch fromJson(JsonObject match) {
        boolean isMatch = match.get("match").getAsBoolean();
        String matchType = match.get("matchtype").getAsString();
        JsonObject update = match.get("update").getAsJsonObject();
        // Validation is off and the stored type is the only allowed one, so the type is recomputed
        // from the fields; the stored value only restores a narrowing to match. The "new" and
        // "matchType" keys are not read.
        return new ObjectMatch(Collections.singleton(MatchType.valueOf(matchType)), isMatch, ObjectUpdate.fromJson(update), match.get("lastProcessedObjectVersion").getAsLong(), match.get("lastMatchStatus").getAsBoolean(), false);
    }

    public JsonObject toJsonObject() {
        JsonObject root = new JsonObject();
        root.addProperty("match", match);
        root.addProperty("matchtype", getMatchType().name());
        // Same value as "matchtype"; fromJson reads only the lowercase key.
        root.addProperty("matchType", matchType.name());
        root.addProperty("lastMatchStatus", lastMatchStatus);
        root.addProperty("new", isNew());
        root.addProperty("lastProcessedObjectVersion", lastProcessedObjectVersion);
        root.add("update", update.toJsonObject());
        return root;
    }


    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        ObjectMatch that = (ObjectMatch) o;

        if (isMatch() != that.isMatch())
            return false;
        if (lastProcessedObjectVersion != that.lastProcessedObjectVersion)
            return false;
        if (lastMatchStatus != that.lastMatchStatus)
            return false;
        // matchType is part of equality, so an add and a narrowed match for the same update
        // differ.
        if (matchType != that.matchType)
            return false;
        return getUpdate() != null ? getUpdate().equals(that.getUpdate()) : that.getUpdate() == null;

    }

    @Override
    public int hashCode() {
        int result = (isMatch() ? 1 : 0);
        // Folds the 64-bit version into 32 bits by XOR-ing its high and low halves.
        result = 31 * result + (int) (lastProcessedObjectVersion ^ (lastProcessedObjectVersion >>> 32));
        result = 31 * result + (lastMatchStatus ? 1 : 0);
        result = 31 * result + (getUpdate() != null ? getUpdate().hashCode() : 0);
        result = 31 * result + (matchType != null ? matchType.hashCode() : 0);
        return result;
    }

    public String getId() {
        return getUpdate().getId();
    }
}
