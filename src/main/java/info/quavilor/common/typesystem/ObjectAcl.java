/*
 * Pairs a read and a write MutablePermission for one stored object and builds them from presets,
 * from a single user or from JSON. It writes them back out as a JSON object with "read" and
 * "write" keys. Access checks simply ask the matching permission. The getters hand out the live
 * MutablePermission objects, so edits made through them change this ACL and also its equals and
 * hashCode results.
 */
package info.quavilor.common.typesystem;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Objects;

public class ObjectAcl {

    private final MutablePermission readPermissions;
    private final MutablePermission writePermissions;

    public static ObjectAcl createDefault() {
        return new ObjectAcl(Permission.PUBLIC.toMutablePermissions(), Permission.PUBLIC.toMutablePermissions());
    }

    public static ObjectAcl createAdmin() {
        return new ObjectAcl(Permission.ADMIN.toMutablePermissions(), Permission.ADMIN.toMutablePermissions());
    }

    public static ObjectAcl createMe(UserInfo userInfo) {
        // Grants only the given user, on both read and write; userInfo must be non-null because
        // getUserId is called on it.
        Permission permission = new MutablePermission().allowUserAccess(userInfo.getUserId(), true).toPermission();
        return new ObjectAcl(permission.toMutablePermissions(), permission.toMutablePermissions());
    }

    public static ObjectAcl fromJson(JsonElement element) {
        // A missing or JSON-null acl falls back to the public default instead of failing.
        if (element == null || element.isJsonNull()) {
            return createDefault();
        }

        // A value that is not a JSON object makes Gson throw here, before either key is read.
        JsonObject acl = element.getAsJsonObject();
        Permission readPermission = Permission.fromJson(acl.get("read"));
        Permission writePermission = Permission.fromJson(acl.get("write"));

        // NONE is compared by identity, so only that exact instance returned by
        // Permission.fromJson is rejected, and either side being NONE makes the whole acl fail.
        if (readPermission != Permission.NONE && writePermission != Permission.NONE)
            return new ObjectAcl(readPermission.toMutablePermissions(), writePermission.toMutablePermissions());
        else
            throw new IllegalArgumentException("None permissions can't be set as object permissions.");
    }

    public ObjectAcl() {
        this(new MutablePermission(), new MutablePermission());
    }

    public ObjectAcl(MutablePermission readPermissions, MutablePermission writePermissions) {
        // Both permissions are checked here so that the getters, the access checks, toJson, equals
        // and hashCode never meet null.
        Objects.requireNonNull(readPermissions);
        Objects.requireNonNull(writePermissions);
        this.readPermissions = readPermissions;
        this.writePermissions = writePermissions;
    }

    public boolean hasRules() {
        return getReadPermissions().hasRules() || getWritePermissions().hasRules();
    }

    public MutablePermission getReadPermissions() {
        return readPermissions;
    }

    public MutablePermission getWritePermissions() {
        return writePermissions;
    }

    public boolean hasReadPermission(UserInfo userInfo) {
        return getReadPermissions().hasPermission(userInfo);
    }

    public boolean hasWritePermission(UserInfo userInfo) {
        return getWritePermissions().hasPermission(userInfo);
    }

    public JsonElement toJson() {
        JsonObject acl = new JsonObject();

        acl.add("read", readPermissions.toJson());
        acl.add("write", writePermissions.toJson());

        return acl;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ObjectAcl)) return false;

        ObjectAcl objectAcl = (ObjectAcl) o;

        if (!readPermissions.equals(objectAcl.readPermissions)) return false;
        if (!writePermissions.equals(objectAcl.writePermissions)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Combines both hashes as 31 * read + write; for example read 2 and write 5 give 67, using
        // the same two fields that equals compares.
        int result = readPermissions.hashCode();
        result = 31 * result + writePermissions.hashCode();
        return result;
    }
}
