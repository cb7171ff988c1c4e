/*
 * Editable form of a Permission: user and role references are added to or removed from the
 * inherited allow and deny sets. Each edit method returns this, so calls can be chained. When a
 * reference is allowed it is taken out of the deny set, and when it is denied it is taken out of
 * the allow set. toPermission hands the current sets to a new Permission when a read-only form is
 * needed.
 */
package info.quavilor.common.typesystem;

import java.util.Set;

public class MutablePermission extends Permission {
    public MutablePermission() {
    }

    /**
     * Copies the given rules into the inherited sets, so a null argument fails at addAll.
     */
    public MutablePermission(Set<ObjectRef> allowRules, Set<ObjectRef> denyRules) {
        getAllowRules().addAll(allowRules);
        getDenyRules().addAll(denyRules);
    }

    @Override
    public Permission toPermission() {
        return new Permission(getAllowRules(), getDenyRules());
    }

    @Override
    public MutablePermission toMutablePermissions() {
        // Returns the same instance, so changes made through the result also change this object.
        return this;
    }

    public MutablePermission allowPublicAccess() {
        // Only the allow set is emptied; any deny rules stay in place.
        getAllowRules().clear();
        return this;
    }

    public MutablePermission allowUserAccess(ObjectId userId, boolean allow) {
        ObjectRef userRef = ObjectRef.of(Bucket.USER, userId);

        if (allow) {
            getAllowRules().add(userRef);
            // Removing from the deny set keeps one reference from sitting in both sets at once.
            // Passing false only drops it from the allow set and does not add a deny rule.
            getDenyRules().remove(userRef);
        } else {
            getAllowRules().remove(userRef);
        }

        return this;
    }

    public MutablePermission allowRoleAccess(ObjectId roleId, boolean allow) {
        ObjectRef roleRef = ObjectRef.of(Bucket.ROLE, roleId);

        if (allow) {
            getAllowRules().add(roleRef);
            getDenyRules().remove(roleRef);
        } else {
            getAllowRules().remove(roleRef);
        }

        return this;
    }

    public MutablePermission denyUserAccess(ObjectId userId, boolean deny) {
        ObjectRef userRef = ObjectRef.of(Bucket.USER, userId);

        if (deny) {
            getDenyRules().add(userRef);
            getAllowRules().remove(userRef);
        } else {
            getDenyRules().remove(userRef);
        }

        return this;
    }

    public MutablePermission denyRoleAccess(ObjectId roleId, boolean deny) {
        ObjectRef roleRef = ObjectRef.of(Bucket.ROLE, roleId);

        if (deny) {
            getDenyRules().add(roleRef);
            getAllowRules().remove(roleRef);
        } else {
            getDenyRules().remove(roleRef);
        }

        return this;
    }


    public void clear() {
        getAllowRules().clear();
        getDenyRules().clear();
    }
}
