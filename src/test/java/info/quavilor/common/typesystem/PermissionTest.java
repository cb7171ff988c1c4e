/*
 * Tests Permission, MutablePermission, ObjectAcl and BucketAcl. They cover access decisions for
 * users and roles, JSON round trips, merging, the base64 encodings, and the errors for bad rules.
 * json() swaps single quotes for double quotes, so JSON can sit in Java strings without escapes.
 * parse() reads a Permission from such text, and allow() builds a MutablePermission that allows
 * the given user ids.
 */
package info.quavilor.common.typesystem;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

import java.util.Set;

import static org.junit.jupiter.api.Assertions.*;

/** Permissions and ACLs. */
class PermissionTest {
    private static final UserInfo U5 = new UserInfo(new ObjectId(5), new ObjectId(7));

    private static JsonElement json(String text) {
        // Every single quote is replaced, so the test text cannot carry a literal apostrophe.
        return JsonParser.parseString(text.replace('\'', '"'));
    }

    private static Permission parse(String text) {
        return Permission.fromJson(json(text));
    }

    private static MutablePermission allow(int... users) {
        MutablePermission p = new MutablePermission();
        for (int u : users) {
            p.allowUserAccess(new ObjectId(u), true);
        }
        return p;
    }

    @Test
    void decidesAccessOfUsersAndRoles() {
        // Allowing one user grants that user and ROOT, and refuses user 6.
        Permission user5 = parse("{'/db/User/5':'allow'}");
        assertTrue(user5.hasPermission(U5));
        assertFalse(user5.hasPermission(new UserInfo(new ObjectId(6))));
        assertTrue(user5.hasPermission(UserInfo.ROOT));
        Permission roles = parse("{'/db/Role/7':'allow','/db/User/5':'deny'}");
        // Denying user 5 overrides the role 7 allow that U5 holds, while user 8 with role 7 still
        // gets in.
        assertFalse(roles.hasPermission(U5));
        assertTrue(roles.hasPermission(new UserInfo(new ObjectId(8), new ObjectId(7))));
        // Allowing and then denying user 5 on a MutablePermission equals the parsed rules, and a
        // JSON round trip keeps them equal.
        assertEquals(roles, new MutablePermission().allowRoleAccess(new ObjectId(7), true)
                .allowUserAccess(new ObjectId(5), true).denyUserAccess(new ObjectId(5), true));
        assertEquals(roles, Permission.fromJson(roles.toJson()));
        // With a wildcard allow and role 7 denied, U5 is refused through its role, while user 6
        // with no roles passes.
        Permission roleDenied = parse("{'*':'allow','/db/Role/7':'deny'}");
        assertFalse(roleDenied.hasPermission(U5));
        assertTrue(roleDenied.hasPermission(new UserInfo(new ObjectId(6))));
    }

    @Test
    void mergesAndEncodesPermissions() {
        // Merging allow{5,6} with allow{6} keeps only user 6, and merging PUBLIC with allow(6)
        // gives allow(6) back.
        assertEquals(json("{'/db/User/6':'allow'}"), allow(5, 6).merge(allow(6)).toJson());
        assertEquals(allow(6), Permission.PUBLIC.merge(allow(6)));
        // The encoding of allow(5) is fixed text, and fromB64String with a null deny part reads it
        // back.
        assertEquals("AAAAAF", allow(5).allowToB64String());
        assertEquals(allow(5), Permission.fromB64String("AAAAAF", null));
        Permission roles = parse("{'/db/Role/7':'allow','/db/User/5':'deny'}");
        // The allow and deny parts are encoded separately and rebuild an equal permission.
        assertEquals(roles, Permission.fromB64String(roles.allowToB64String(), roles.denyToB64String()));
        // Denying all parses to the NONE instance itself, hence assertSame.
        assertSame(Permission.NONE, parse("{'*':'deny'}"));
        // Equality is checked in both directions.
        assertNotEquals(Permission.PUBLIC, Permission.NONE);
        assertNotEquals(Permission.NONE, Permission.PUBLIC);
    }

    @Test
    void buildsObjectAndBucketAcls() {
        // createMe gives read and write only to the given user, so ANONYMOUS cannot read.
        ObjectAcl me = ObjectAcl.createMe(U5);
        assertEquals(json("{'read':{'/db/User/5':'allow'},'write':{'/db/User/5':'allow'}}"), me.toJson());
        assertEquals(me, ObjectAcl.fromJson(me.toJson()));
        assertFalse(me.hasReadPermission(UserInfo.ANONYMOUS));
        // The default bucket ACL gives all three schema rights to role 1 only: U5 lacks schemaAdd,
        // and ROOT has it.
        BucketAcl acl = BucketAcl.createDefault();
        String admin = "{'/db/Role/1':'allow'}";
        assertEquals(json("{'schemaAdd':" + admin + ",'schemaReplace':" + admin + ",'schemaSubclass':" + admin + "}"),
                acl.toJson());
        assertEquals(acl, BucketAcl.fromJson(acl.toJson()));
        assertFalse(acl.hasSchemaAddPermission(U5));
        assertTrue(acl.hasSchemaAddPermission(UserInfo.ROOT));
    }

    /**
     * Runs the call, expects an IllegalArgumentException, and returns its message for the checks
     * that follow.
     */
    private static String iae(Executable call) {
        return assertThrows(IllegalArgumentException.class, call).getMessage();
    }

    @Test
    void rejectsBadRules() {
        // Rejected rules: an allow mixed with deny-all, a rule on a non-user, non-role reference,
        // and an unknown right, whose value appears in the message.
        assertTrue(iae(() -> parse("{'*':'deny','/db/User/5':'allow'}")).startsWith("Deny all"));
        assertTrue(iae(() -> parse("{'/db/Person/1':'allow'}")).contains("only be defined for users and roles"));
        assertEquals("Unknown access right maybe", iae(() -> parse("{'/db/User/5':'maybe'}")));
        // Merging allows for two different users leaves nobody, and this is an error rather than
        // NONE.
        assertEquals("The merged rules deny all users.", iae(() -> allow(5).merge(allow(6))));
        // NONE can neither be merged nor turned mutable.
        assertThrows(UnsupportedOperationException.class, () -> Permission.NONE.merge(Permission.PUBLIC));
        assertThrows(UnsupportedOperationException.class, Permission.NONE::toMutablePermissions);
        // An ACL part that denies everyone is refused.
        assertTrue(iae(() -> ObjectAcl.fromJson(json("{'read':{'*':'deny'}}")))
                .startsWith("None permissions"));
        // The constructor accepts a Person reference that parse() refuses, and encoding it then
        // throws IllegalStateException.
        Permission person = new Permission(Set.of(ObjectRef.parse("/db/Person/1")), Set.of());
        assertThrows(IllegalStateException.class, person::allowToB64String);
        // A malformed encoding is refused with IllegalArgumentException; its message is not
        // checked.
        iae(() -> Permission.fromB64String("AAAAAFA", null));
    }
}
