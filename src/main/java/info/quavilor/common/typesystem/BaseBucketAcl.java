package info.quavilor.common.typesystem;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Objects;

public class BaseBucketAcl {

    /**
     * A default public bucket acl.
     */
    private static BaseBucketAcl DEFAULT = new BaseBucketAcl();

    /**
     * Gets the default bucket acl.
     *
     * @return The default bucket acl.
     */
    public static BaseBucketAcl createDefault() {
        return DEFAULT;
    }

    /**
     * Creates an bucket acl where only admins have permissions.
     *
     * @return The admin bucket acl.
     */
    public static BaseBucketAcl createAdmin() {
        return new BaseBucketAcl(
                Permission.ADMIN,
                Permission.ADMIN,
                Permission.ADMIN,
                Permission.ADMIN,
                Permission.ADMIN
        );
    }

    private final Permission loadPermission;
    private final Permission updatePermission;
    private final Permission insertPermission;
    private final Permission deletePermission;
    private final Permission queryPermission;

    /**
     * Constructs a new default bucket acl.
     */
    public BaseBucketAcl() {
        loadPermission = Permission.PUBLIC;
        insertPermission = Permission.PUBLIC;
        updatePermission = Permission.PUBLIC;
        deletePermission = Permission.PUBLIC;
        queryPermission = Permission.PUBLIC;
    }

    /**
     * Constructs a new bucket acl.
     *
     * @param loadPermission   The load permission.
     * @param updatePermission The update permission.
     * @param insertPermission The insert permission.
     * @param deletePermission The delete permission.
     * @param queryPermission  The query permission.
     */
    public BaseBucketAcl(Permission loadPermission, Permission updatePermission, Permission insertPermission, Permission deletePermission, Permission queryPermission) {
        this.loadPermission = loadPermission.toPermission();
        this.updatePermission = updatePermission.toPermission();
        this.insertPermission = insertPermission.toPermission();
        this.deletePermission = deletePermission.toPermission();
        this.queryPermission = queryPermission.toPermission();
    }

    /**
     * Gets the load permission.
     *
     * @return The load permission.
     */
    public Permission getLoadPermission() {
        return loadPermission;
    }

    /**
     * Gets the update permission.
     *
     * @return The update permission.
     */
    public Permission getUpdatePermission() {
        return updatePermission;
    }

    /**
     * Gets the insert permission.
     *
     * @return The insert permission.
     */
    public Permission getInsertPermission() {
        return insertPermission;
    }

    /**
     * Gets the delete permission.
     *
     * @return The delete permission.
     */
    public Permission getDeletePermission() {
        return deletePermission;
    }

    /**
     * Gets the query permission.
     *
     * @return The query permission.
     */
    public Permission getQueryPermission() {
        return queryPermission;
    }

    /**
     * Checks the access of the given used for the load permission.
     *
     * @param userInfo The user info to test.
     * @return True if the access map allows the given user to load objects in this bucket.
     */
    public boolean hasLoadPermission(UserInfo userInfo) {
        return getLoadPermission().hasPermission(userInfo);
    }

    /**
     * Checks the access of the given used for the update permission.
     *
     * @param userInfo The user info to test.
     * @return True if the access map allows the given user to update objects in this bucket.
     */
    public boolean hasUpdatePermission(UserInfo userInfo) {
        return getUpdatePermission().hasPermission(userInfo);
    }

    /**
     * Checks the access of the given used for the insert permission.
     *
     * @param userInfo The user info to test.
     * @return True if the access map allows the given user to insert objects in this bucket.
     */
    public boolean hasInsertPermission(UserInfo userInfo) {
        return getInsertPermission().hasPermission(userInfo);
    }

    /**
     * Checks the access of the given used for the delete permission.
     *
     * @param userInfo The user info to test.
     * @return True if the access map allows the given user to delete objects in this bucket.
     */
    public boolean hasDeletePermission(UserInfo userInfo) {
        return getDeletePermission().hasPermission(userInfo);
    }

    /**
     * Checks the access of the given used for the query permission.
     *
     * @param userInfo The user info to test.
     * @return True if the access map allows the given user to query objects in this bucket.
     */
    public boolean hasQueryPermission(UserInfo userInfo) {
        return getQueryPermission().hasPermission(userInfo);
    }

    /**
     * Merges the permissions of two acls.
     */
    public BaseBucketAcl merge(BaseBucketAcl bucketAcl) {
        return new BaseBucketAcl(
                getLoadPermission().merge(bucketAcl.getLoadPermission()),
                getUpdatePermission().merge(bucketAcl.getUpdatePermission()),
                getInsertPermission().merge(bucketAcl.getInsertPermission()),
                getDeletePermission().merge(bucketAcl.getDeletePermission()),
                getQueryPermission().merge(bucketAcl.getQueryPermission())
        );
    }

    public JsonElement toJson() {
        JsonObject acl = new JsonObject();
        if (getLoadPermission().hasRules()) {
            acl.add("load", getLoadPermission().toJson());
        }
        if (getInsertPermission().hasRules()) {
            acl.add("insert", getInsertPermission().toJson());
        }
        if (getUpdatePermission().hasRules()) {
            acl.add("update", getUpdatePermission().toJson());
        }
        if (getDeletePermission().hasRules()) {
            acl.add("delete", getDeletePermission().toJson());
        }
        if (getQueryPermission().hasRules()) {
            acl.add("query", getQueryPermission().toJson());
        }
        return acl;
    }

    public static BaseBucketAcl fromJson(JsonElement jsonElement) {
        JsonObject acl = jsonElement.getAsJsonObject();
        Permission loadPermission = acl.has("load") ? Permission.fromJson(acl.get("load")) : Permission.PUBLIC;
        Permission insertPermission = acl.has("insert") ? Permission.fromJson(acl.get("insert")) : Permission.PUBLIC;
        Permission updatePermission = acl.has("update") ? Permission.fromJson(acl.get("update")) : Permission.PUBLIC;
        Permission deletePermission = acl.has("delete") ? Permission.fromJson(acl.get("delete")) : Permission.PUBLIC;
        Permission queryPermission = acl.has("query") ? Permission.fromJson(acl.get("query")) : Permission.PUBLIC;

        return new BaseBucketAcl(
                loadPermission,
                updatePermission,
                insertPermission,
                deletePermission,
                queryPermission
        );
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        BaseBucketAcl that = (BaseBucketAcl) o;
        return Objects.equals(loadPermission, that.loadPermission) &&
                Objects.equals(updatePermission, that.updatePermission) &&
                Objects.equals(insertPermission, that.insertPermission) &&
                Objects.equals(deletePermission, that.deletePermission) &&
                Objects.equals(queryPermission, that.queryPermission);
    }

    @Override
    public int hashCode() {
        return Objects.hash(loadPermission, updatePermission, insertPermission, deletePermission, queryPermission);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + ": " + toJson();
    }

}
