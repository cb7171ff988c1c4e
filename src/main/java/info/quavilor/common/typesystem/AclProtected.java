/*
 * Lets a type expose its ObjectAcl through one getter.
 */
package info.quavilor.common.typesystem;

public interface AclProtected {
    public ObjectAcl getAcl();
}
