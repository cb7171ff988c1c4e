/*
 * Three status values: unknown, acknowledged and failed.
 */
package info.quavilor.events.pubsub;

public enum ChangeState {
    unknown, acknowledged, failed
}
