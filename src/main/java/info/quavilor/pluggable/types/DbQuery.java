package info.quavilor.pluggable.types;

/**
 * Marker interface for queries against a database.
 */
public interface DbQuery {

}
