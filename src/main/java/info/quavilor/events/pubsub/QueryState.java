/*
 * Five query states, including the failure variants addedFail and removedFail.
 */
package info.quavilor.events.pubsub;

public enum QueryState {
    added, removed, addedFail, removedFail, unknown

}
