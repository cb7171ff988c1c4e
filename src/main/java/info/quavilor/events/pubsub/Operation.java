/*
 * Write kinds insert, update, delete, plus any, which ObjectUpdate rejects.
 */
package info.quavilor.events.pubsub;

public enum Operation {
    insert, update, delete, any
}
