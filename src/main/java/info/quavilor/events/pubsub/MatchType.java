/*
 * Five match kinds: match, add, remove, change and all.
 */
package info.quavilor.events.pubsub;

public enum MatchType {
    match, add, remove, change, all
}
