/*
 * Marker subtype of Type that adds no methods, so list items share Type's accept dispatch.
 */
package info.quavilor.rest.conversion;

public interface ListItem extends Type {
}
