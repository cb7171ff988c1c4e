package info.quavilor.common.typesystem;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Objects;

public class BucketAcl extends BaseBucketAcl {

    /**
     * A default empty objects acl.
     */
    private static BucketAcl DEFAULT = new BucketAcl(
            Permission.PUBLIC,
            Permission.PUBLIC,
            Permission.PUBLIC,
            Permission.PUBLIC,
            Permission.PUBLIC,
            Permission.ADMIN,
            Permission.ADMIN,
            Permission.ADMIN
    );
    /**
     * A default empty restricted objects acl.
     */
    private static BucketAcl EMBEDDED = new BucketAcl(
            Permission.NONE,
            Permission.NONE,
            Permission.NONE,
            Permission.NONE,
            Permission.NONE,
            Permission.ADMIN,
            Permission.ADMIN,
            Permission.NONE
    );
    /**
     * A admin only objects acl.
     */
    private static BucketAcl ADMIN = new BucketAcl(
            Permission.ADMIN,
            Permission.ADMIN,
            Permission.ADMIN,
            Permission.ADMIN,
            Permission.ADMIN,
            Permission.ADMIN,
            Permission.ADMIN,
            Permission.ADMIN
    );

    /**
     * Creates a default bucket acl.
     *
     * @return The default bucket acl.
     */
    public static BucketAcl createDefault() {
        return DEFAULT;
    }

    public static BucketAcl createEmbedded() {
        return EMBEDDED;
    }

    /**
     * Creates an bucket acl where only admins have permissions.
     *
     * @return The admin bucket acl.
     */
    public static BucketAcl createAdmin() {
        return ADMIN;
    }

    private final Permission schemaAddPermission;
    private final Permission schemaReplacePermission;
    private final Permission schemaSubclassPermission;

    /**
     * Constructs a new bucket acl.
     *
     * @param loadPermission           The load permission.
     * @param updatePermission         The update permission.
     * @param insertPermission         The insert permission.
     * @param deletePermission         The delete permission.
     * @param queryPermission          The query permission.
     * @param schemaAddPermission      The schema add permission, admin only if it has no rules.
     * @param schemaReplacePermission  The schema replace permission, admin only if it has no rules.
     * @param schemaSubclassPermission The schema subclass permission, admin only if it has no rules.
     */
    public BucketAcl(Permission loadPermission, Permission updatePermission, Permission insertPermission, Permission deletePermission, Permission queryPermission, Permission schemaAddPermission, Permission schemaReplacePermission, Permission schemaSubclassPermission) {
        super(loadPermission, updatePermission, insertPermission, deletePermission, queryPermission);
        this.schemaAddPermission = schemaAddPermission.hasRules() ? schemaAddPermission.toPermission() : Permission.ADMIN;
        this.schemaReplacePermission = schemaReplacePermission.hasRules() ? schemaReplacePermission.toPermission() : Permission.ADMIN;
        this.schemaSubclassPermission = schemaSubclassPermission.hasRules() ? schemaSubclassPermission.toPermission() : Permission.ADMIN;
    }

    /**
     * Gets the create definition permission.
     *
     * @return The create definition permission.
     */
    public Permission getSchemaAddPermission() {
        return schemaAddPermission;
    }

    /**
     * Gets the replace definition permission.
     *
     * @return The replace definition permission.
     */
    public Permission getSchemaReplacePermission() {
        return schemaReplacePermission;
    }

    /**
     * Gets the enlarge definition permission.
     *
     * @return The enlarge definition permission.
     */
    public Permission getSchemaSubclassPermission() {
        return schemaSubclassPermission;
    }

    /**
     * Checks the access of the given used for the create definition permission.
     *
     * @param userInfo The user info to test.
     * @return True if the access map allows the given user to create the definition of objects in this bucket
     * or if the user can replace the definition.
     */
    public boolean hasSchemaAddPermission(UserInfo userInfo) {
        return getSchemaAddPermission().hasPermission(userInfo) || hasSchemaReplacePermission(userInfo);
    }

    /**
     * Checks the access of the given used for the replace definition permission.
     *
     * @param userInfo The user info to test.
     * @return True if the access map allows the given user to replace the definition of objects in this bucket.
     */
    public boolean hasSchemaReplacePermission(UserInfo userInfo) {
        return getSchemaReplacePermission().hasPermission(userInfo);
    }

    /**
     * Checks the access of the given used for enlarge definition permission.
     *
     * @param userInfo The user info to test.
     * @return True if the access map allows the given user to enlarge the definition of objects in this bucket
     * or if the user can replace the definition.
     */
    public boolean hasSchemaSubclassPermission(UserInfo userInfo) {
        return getSchemaSubclassPermission().hasPermission(userInfo) || hasSchemaReplacePermission(userInfo);
    }

    public BucketAcl merge(BucketAcl bucketAcl) {
        return new BucketAcl(
                getLoadPermission().merge(bucketAcl.getLoadPermission()),
                getUpdatePermission().merge(bucketAcl.getUpdatePermission()),
                getInsertPermission().merge(bucketAcl.getInsertPermission()),
                getDeletePermission().merge(bucketAcl.getDeletePermission()),
                getQueryPermission().merge(bucketAcl.getQueryPermission()),
                getSchemaAddPermission().merge(bucketAcl.getSchemaAddPermission()),
                getSchemaReplacePermission().merge(bucketAcl.getSchemaReplacePermission()),
                getSchemaSubclassPermission().merge(bucketAcl.getSchemaSubclassPermission())
        );
    }

    @Override
    public JsonElement toJson() {
        return toJson(false);
    }

    public JsonElement toJson(boolean embeddedPermissions) {
        JsonObject acl = new JsonObject();
        if (!embeddedPermissions && getLoadPermission().hasRules()) {
            acl.add("load", getLoadPermission().toJson());
        }
        if (!embeddedPermissions && getInsertPermission().hasRules()) {
            acl.add("insert", getInsertPermission().toJson());
        }
        if (!embeddedPermissions && getUpdatePermission().hasRules()) {
            acl.add("update", getUpdatePermission().toJson());
        }
        if (!embeddedPermissions && getDeletePermission().hasRules()) {
            acl.add("delete", getDeletePermission().toJson());
        }
        if (!embeddedPermissions && getQueryPermission().hasRules()) {
            acl.add("query", getQueryPermission().toJson());
        }
        if (getSchemaAddPermission().hasRules()) {
            acl.add("schemaAdd", getSchemaAddPermission().toJson());
        }
        if (getSchemaReplacePermission().hasRules()) {
            acl.add("schemaReplace", getSchemaReplacePermission().toJson());
        }
        if (!embeddedPermissions && getSchemaSubclassPermission().hasRules()) {
            acl.add("schemaSubclass", getSchemaSubclassPermission().toJson());
        }
        return acl;
    }

    public static BucketAcl fromJson(JsonElement jsonElement) {
        JsonObject acl = jsonElement.getAsJsonObject();
        Permission loadPermission = acl.has("load") ? Permission.fromJson(acl.get("load")) : Permission.PUBLIC;
        Permission insertPermission = acl.has("insert") ? Permission.fromJson(acl.get("insert")) : Permission.PUBLIC;
        Permission updatePermission = acl.has("update") ? Permission.fromJson(acl.get("update")) : Permission.PUBLIC;
        Permission deletePermission = acl.has("delete") ? Permission.fromJson(acl.get("delete")) : Permission.PUBLIC;
        Permission queryPermission = acl.has("query") ? Permission.fromJson(acl.get("query")) : Permission.PUBLIC;
        Permission schemaAddPermission = acl.has("schemaAdd") ? Permission.fromJson(acl.get("schemaAdd")) : Permission.ADMIN;
        Permission schemaReplacePermission = acl.has("schemaReplace") ? Permission.fromJson(acl.get("schemaReplace")) : Permission.ADMIN;
        Permission schemaSubclassPermission = acl.has("schemaSubclass") ? Permission.fromJson(acl.get("schemaSubclass")) : Permission.ADMIN;

        return new BucketAcl(
                loadPermission,
                updatePermission,
                insertPermission,
                deletePermission,
                queryPermission,
                schemaAddPermission,
                schemaReplacePermission,
                schemaSubclassPermission
        );
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;
        BucketAcl bucketAcl = (BucketAcl) o;
        return Objects.equals(schemaAddPermission, bucketAcl.schemaAddPermission) &&
                Objects.equals(schemaReplacePermission, bucketAcl.schemaReplacePermission) &&
                Objects.equals(schemaSubclassPermission, bucketAcl.schemaSubclassPermission);
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), schemaAddPermission, schemaReplacePermission, schemaSubclassPermission);
    }
}
