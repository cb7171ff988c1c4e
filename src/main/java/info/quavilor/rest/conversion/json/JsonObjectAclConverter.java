/*
 * Converts an ObjectAcl to and from a JSON object with optional "read" and "write" members. Each
 * member holds a Permission converted through the registered Permission converter.
 */
package info.quavilor.rest.conversion.json;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import info.quavilor.common.typesystem.ObjectAcl;
import info.quavilor.common.typesystem.Permission;
import info.quavilor.rest.conversion.Accept;
import info.quavilor.rest.conversion.Context;
import info.quavilor.rest.conversion.Converter;
import info.quavilor.rest.error.RestException;

@Accept("application/json")
public class JsonObjectAclConverter extends Converter<ObjectAcl, JsonElement> {

    @Override
    public JsonElement toFormat(Context context, ObjectAcl source, Class<?>[] genericParams)
            throws RestException {
        // A null ACL and an ACL without any rules both serialize to JSON null, so output never
        // contains an empty ACL object.
        if (source == null || !source.hasRules()) {
            return JsonNull.INSTANCE;
        }
        final JsonObject acl = new JsonObject();
        // Each side is written only when it has rules. For example, an ACL with read rules only
        // becomes {"read": ...} with no "write" key.
        if (source.getReadPermissions().hasRules()) {
            acl.add("read", toFormat(context, Permission.class, source.getReadPermissions()));
        }
        if (source.getWritePermissions().hasRules()) {
            acl.add("write", toFormat(context, Permission.class, source.getWritePermissions()));
        }
        return acl;
    }

    @Override
    public ObjectAcl toObject(Context context, JsonElement source, Class<?>[] genericParams)
            throws RestException {
        if (source == null || source.isJsonNull()) {
            return ObjectAcl.createDefault();
        }
        final JsonObject acl = source.getAsJsonObject();
        // A missing key makes get return null, and that null is passed unchanged to the Permission
        // conversion.
        final Permission readPermission = toObject(context, Permission.class, acl.get("read"));
        final Permission writePermission = toObject(context, Permission.class, acl.get("write"));
        return new ObjectAcl(readPermission.toMutablePermissions(), writePermission.toMutablePermissions());
    }
}
