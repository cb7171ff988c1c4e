/*
 * Enumerates three lowercase status values: active, inactive and unknown.
 */
package info.quavilor.events.pubsub;

public enum Status {
    active, inactive, unknown
}
