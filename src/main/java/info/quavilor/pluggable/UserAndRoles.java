/*
 * Resolves users by name, by ObjectRef, or by an OAuth provider and id, and lists the role refs
 * held by a user.
 */
package info.quavilor.pluggable;

import info.quavilor.common.typesystem.ObjectRef;
import info.quavilor.pluggable.types.data.OUser;

import java.util.Collection;

public interface UserAndRoles {
    OUser getUserByName(String username);

    OUser getUser(ObjectRef userId);

    Collection<ObjectRef> getRolesByUser(ObjectRef userId);

    OUser getUserByOAuth(String provider, String id);
}
