/*
 * Identifies a user by id together with the ids of its roles, and answers role checks against
 * them. Object references for the user and the roles are built from the ids on first request and
 * cached in mutable fields, so equality and hashing use only the ids. Two shared instances exist:
 * ANONYMOUS, which has no roles, and ROOT, which carries the admin role id.
 */
package info.quavilor.common.typesystem;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Keeps the user and roles information for a user.
 */
public class UserInfo {

    public static final UserInfo ANONYMOUS = new UserInfo(ObjectRef.ANONYMOUS.getId());
    public static final UserInfo ROOT = new UserInfo(ObjectRef.ROOT.getId(), ObjectRef.ADMIN.getId());

    private final ObjectId userId;
    private final ObjectId[] roleIds;

    /**
     * These fields are filled lazily by getUser and getRoles; null means the reference has not
     * been built yet.
     */
    private ObjectRef user;
    private Set<ObjectRef> roles;

    public UserInfo(ObjectId userId, ObjectId... roleIds) {
        this.userId = userId;
        this.roleIds = roleIds;
    }

    /** @return true iff this is a SignedUserInfo */
    public boolean isSigned() {
        return false;
    }

    /** @return this as signed, fails if this is not signed */
    public SignedUserInfo asSigned() {
        throw new IllegalStateException("This userInfo is not signed.");
    }

    public ObjectId getUserId() {
        return userId;
    }

    public ObjectId[] getRoleIds() {
        return roleIds;
    }

    public ObjectRef getUser() {
        if(user == null) {
            user = ObjectRef.of(Bucket.USER, userId);
        }
        return user;
    }

    public Set<ObjectRef> getRoles() {
        if(roles == null) {
            // An empty role array yields the shared immutable empty set instead of allocating a
            // HashSet.
            if (roleIds.length == 0) {
                roles = Collections.emptySet();
            } else {
                Set<ObjectRef> set = new HashSet<>(roleIds.length);
                for (ObjectId id : roleIds) {
                    set.add(ObjectRef.of(Bucket.ROLE, id));
                }
                roles = set;
            }
        }
        return roles;
    }

    public boolean isAnonymous() {
        return getUserId().equals(ObjectRef.ANONYMOUS.getId());
    }

    public boolean isAdmin() {
        return hasRole(ObjectRef.ADMIN);
    }

    public boolean isNode() {
        return hasRole(ObjectRef.NODE);
    }

    public boolean hasRole(ObjectRef roleId) {
        return getRoles().contains(roleId);
    }

    @Override
    public String toString() {
        return getUserId() + ", " + Arrays.toString(getRoleIds());
    }

    @SuppressWarnings("SimplifiableIfStatement")
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        UserInfo userInfo = (UserInfo) o;

        // Role ids are compared as ordered arrays, so the same roles in a different order make two
        // instances unequal. hashCode uses Arrays.hashCode to stay consistent with this.
        return Arrays.equals(roleIds, userInfo.roleIds) && userId.equals(userInfo.userId);
    }

    @Override
    public int hashCode() {
        int result = userId.hashCode();
        result = 31 * result + Arrays.hashCode(roleIds);
        return result;
    }
}
