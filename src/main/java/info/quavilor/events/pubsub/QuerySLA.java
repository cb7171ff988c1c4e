/*
 * Per-query settings: a time-to-live in milliseconds plus materialize, notify and invalidate
 * flags, compared by value over all four fields.
 */
package info.quavilor.events.pubsub;

import java.time.Duration;
import java.util.Objects;

public class QuerySLA {

    /**
     * 3,600,000 ms, one hour, since getTtlDuration reads ttl as milliseconds; notify defaults to
     * true, the other two flags to false.
     */
    private long ttl = 60 * 60 * 1000;
    private boolean materialize = false;
    private boolean notify = true;
    private boolean invalidate = false;


    public QuerySLA(long ttl) {
        this.ttl = ttl;
    }

    public QuerySLA(long ttl, boolean materialize) {
        this.ttl = ttl;
        this.materialize = materialize;
    }


    public QuerySLA(long ttl, boolean materialize, boolean notify, boolean invalidate) {
        this.ttl = ttl;
        this.materialize = materialize;

        this.notify = notify;
        this.invalidate = invalidate;


    }

    public QuerySLA() {
    }

    public boolean isInvalidate() {
        return invalidate;
    }

    public long getTtl() {
        return ttl;
    }

    public Duration getTtlDuration() {
        return Duration.ofMillis(ttl);
    }

    public boolean isMaterialize() {
        return materialize;
    }

    public boolean isNotify() {
        return notify;
    }

    /**
     * The only mutator; ttl is part of hashCode, so changing it on an instance already used as a
     * hash key leaves that entry unreachable.
     */
    public void setTTL(long TTL) {
        this.ttl = TTL;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (!(o instanceof QuerySLA))
            return false;

        QuerySLA querySLA = (QuerySLA) o;

        return Objects.equals(ttl, querySLA.ttl) &&
                Objects.equals(materialize, querySLA.materialize) &&
                Objects.equals(notify, querySLA.notify) &&
                Objects.equals(invalidate, querySLA.invalidate);

    }

    @Override
    public int hashCode() {
        return Objects.hash(ttl, materialize, notify, invalidate);
    }

    @Override
    public String toString() {
        // For the defaults this yields "{ ttl: 3600000, notify}"; each flag appears only when
        // true.
        return "{ ttl: " + ttl + (invalidate ? ", invalidate" : "") + (materialize ? ", materialize" : "") + (notify ? ", notify" : "") + "}";
    }
}
