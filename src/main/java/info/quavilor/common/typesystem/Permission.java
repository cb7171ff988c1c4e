/*
 * Holds a set of allowed and a set of denied object references and decides whether a user passes
 * them: admins always pass, an empty allow set admits anyone, and a deny for the user or any of
 * their roles overrides an allow. Rules convert to and from a JSON object that maps reference
 * paths to "allow" or "deny", and to strings that concatenate each reference's fixed-length
 * encoding. NONE is a shared deny-everything instance whose JSON is {"*":"deny"}, and fromJson
 * returns it when that rule stands alone.
 */
package info.quavilor.common.typesystem;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class Permission {

	/**
	 * The allow set holds only ObjectRef.ADMIN, so isPublicAllowed is false and a non-admin passes
	 * only if that reference equals their user or role reference.
	 */
	public static final Permission ADMIN = new Permission(new HashSet<>(Collections.singletonList(ObjectRef.ADMIN)), new HashSet<>());

	public static final Permission NODE = new Permission(new HashSet<>(Collections.singletonList(ObjectRef.NODE)), new HashSet<>());

	/**
	 * Both sets are empty, so isPublicAllowed is true and every user not denied is admitted.
	 */
	public static final Permission PUBLIC = new Permission(new HashSet<>(), new HashSet<>());

	/**
	 * Inherits empty rule sets, so every decision method is overridden to refuse; merging and the
	 * string encodings throw instead of returning a value.
	 */
	public static final Permission NONE = new Permission() {
		private JsonObject json = new JsonObject();

		{
			json.addProperty("*", "deny");
		}

		@Override
		public boolean hasRules() {
			return true;
		}

		@Override
		public boolean isUserAllowed(ObjectId userId) {
			return false;
		}

		@Override
		public boolean isRoleAllowed(ObjectId roleId) {
			return false;
		}

		@Override
		public boolean isUserDenied(ObjectId userId) {
			return true;
		}

		@Override
		public boolean isRoleDenied(ObjectId roleId) {
			return true;
		}

		@Override
		public boolean hasPermission(UserInfo userInfo) {
			return false;
		}

		@Override
		public MutablePermission merge(Permission other) {
			throw new UnsupportedOperationException();
		}

		@Override
		public JsonElement toJson() {
			return json;
		}

		@Override
		public MutablePermission toMutablePermissions() {
			throw new UnsupportedOperationException();
		}

		@Override
		public String allowToB64String() {
			throw new UnsupportedOperationException();
		}

		@Override
		public String denyToB64String() {
			throw new UnsupportedOperationException();
		}

		@Override
		public boolean isPublicAllowed() {
			return false;
		}
	};

	private final Set<ObjectRef> allowRules;

	private final Set<ObjectRef> denyRules;

	/**
	 * Used by NONE; gives modifiable empty sets rather than the unmodifiable copies of the public
	 * constructor.
	 */
	protected Permission() {
		allowRules = new HashSet<>();
		denyRules = new HashSet<>();
	}

	/**
	 * A null string gives an empty set, mirroring toB64String, which returns null for an empty
	 * set; a null allow string therefore means public access.
	 */
	public static Permission fromB64String(String allowSet, String denySet) {
		Set<ObjectRef> allowRefs = (allowSet == null) ?
				Collections.emptySet() :
				new HashSet<>(Arrays.asList(ObjectRef.decodeRefs(allowSet)));
		Set<ObjectRef> denyRefs = (denySet == null) ?
				Collections.emptySet() :
				new HashSet<>(Arrays.asList(ObjectRef.decodeRefs(denySet)));

		return new Permission(allowRefs, denyRefs);
	}

	public Permission(Set<ObjectRef> allowRules, Set<ObjectRef> denyRules) {
		// Copies the caller's sets and wraps them unmodifiable, so later changes to the arguments
		// do not affect this instance.
		this.allowRules = Collections.unmodifiableSet(new HashSet<>(allowRules));
		this.denyRules = Collections.unmodifiableSet(new HashSet<>(denyRules));
	}

	private String toB64String(Set<ObjectRef> set) {
		if (set.isEmpty()) return null;

		// Each reference takes exactly REF_LENGTH bytes, so three references need 3 * REF_LENGTH
		// bytes; they are written in the set's iteration order.
		byte[] buffer = new byte[set.size() * ObjectRef.REF_LENGTH];

		ByteBuffer byteBuffer = ByteBuffer.wrap(buffer);
		set.stream().forEach(ref -> ref.encodeTo(byteBuffer));

		return new String(buffer, StandardCharsets.US_ASCII);
	}

	public String allowToB64String() {
		return toB64String(allowRules);
	}

	public String denyToB64String() {
		return toB64String(denyRules);
	}

	public boolean hasRules() {
		// True when at least one of the two sets is non-empty.
		return !(getAllowRules().isEmpty() && getDenyRules().isEmpty());
	}

	public Set<ObjectRef> getAllowRules() {
		return allowRules;
	}

	public Set<ObjectRef> getDenyRules() {
		return denyRules;
	}

	public MutablePermission toMutablePermissions() {
		return new MutablePermission(getAllowRules(), getDenyRules());
	}

	public Permission toPermission() {
		return this;
	}

	public boolean isPublicAllowed() {
		// An empty allow set means open to all, even when deny rules exist.
		return getAllowRules().isEmpty();
	}

	public boolean isUserAllowed(ObjectId userId) {
		return getAllowRules().contains(ObjectRef.of(Bucket.USER, userId));
	}

	public boolean isRoleAllowed(ObjectId roleId) {
		return getAllowRules().contains(ObjectRef.of(Bucket.ROLE, roleId));
	}

	public boolean isUserDenied(ObjectId userId) {
		return getDenyRules().contains(ObjectRef.of(Bucket.USER, userId));
	}

	public boolean isRoleDenied(ObjectId roleId) {
		return getDenyRules().contains(ObjectRef.of(Bucket.ROLE, roleId));
	}

	/**
	 * Allows are checked first (public, then the user, then any role), and only a passing result
	 * is then checked against denies. Example: allow {role R}, deny {user U}; user U with role R
	 * passes through R, then fails on the user deny.
	 */
	public boolean hasPermission(UserInfo userInfo) {
		if(userInfo.isAdmin()) return true;

		boolean result = isPublicAllowed();

		if(!result) {
			result = isUserAllowed(userInfo.getUserId());
		}

		if(!result) {
			for(ObjectId roleId : userInfo.getRoleIds()) {
				if(isRoleAllowed(roleId)) {
					result = true;
					break;
				}
			}
		}

		if(result) {
			result = !isUserDenied(userInfo.getUserId());
		}

		if(result) {
			for(ObjectId roleId : userInfo.getRoleIds()) {
				if(isRoleDenied(roleId)) {
					return false;
				}
			}
		}

		return result;
	}

	public MutablePermission merge(Permission other) {
		MutablePermission result = new MutablePermission();

		// If one side is public it adds no restriction, so the other side's allows are taken. If
		// both restrict, only shared references are kept: allows {A,B} and {B,C} give {B}. An
		// empty intersection throws because an empty allow set would read as public.
		if(isPublicAllowed()) {
			result.getAllowRules().addAll(other.getAllowRules());
		} else if(other.isPublicAllowed()) {
			result.getAllowRules().addAll(this.getAllowRules());
		} else {
			Set<ObjectRef> allow = result.getAllowRules();
			for (ObjectRef ref : this.getAllowRules()) {
				if(other.getAllowRules().contains(ref)) {
					allow.add(ref);
				}
			}
			if(allow.isEmpty()) {
				throw new IllegalArgumentException("The merged rules deny all users.");
			}
		}

		// Deny rules are the union of both sides.
		result.getDenyRules().addAll(this.getDenyRules());
		result.getDenyRules().addAll(other.getDenyRules());

		return result;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof Permission)) return false;

		Permission that = (Permission) o;

		// Checked first so NONE, whose inherited sets are empty, does not equal PUBLIC, which also
		// has empty sets.
		if (isPublicAllowed() != that.isPublicAllowed()) return false;

		if (allowRules != null ? !allowRules.equals(that.allowRules) : that.allowRules != null) return false;
		return denyRules != null ? denyRules.equals(that.denyRules) : that.denyRules == null;

	}

	@Override
	public int hashCode() {
		// Ignores the public flag, so NONE and PUBLIC share a hash code while still being unequal.
		int result = allowRules != null ? allowRules.hashCode() : 0;
		result = 31 * result + (denyRules != null ? denyRules.hashCode() : 0);
		return result;
	}

	@Override
	public String toString() {
		return toJson().toString();
	}

	public JsonElement toJson() {
		JsonObject rules = new JsonObject();

		for (ObjectRef ref : getAllowRules()) {
			// Allow entries are written before deny entries, so a reference in both sets ends up
			// as "deny" because addProperty replaces the key.
			rules.addProperty(ref.getAsPath(), "allow");
		}

		for (ObjectRef ref : getDenyRules()) {
			rules.addProperty(ref.getAsPath(), "deny");
		}

		return rules;
	}

	public static Permission fromJson(JsonElement source) {
		MutablePermission permissions = new MutablePermission();

		// A null or JSON-null source gives a permission with no rules, which means public access.
		if(source != null && !source.isJsonNull()) {
			JsonObject rules = source.getAsJsonObject();

			for (Map.Entry<String, JsonElement> entry : rules.entrySet()) {
				String access = entry.getValue().getAsString();
				if (entry.getKey().equals("*")) {
					if (access.equals("allow")) {
						// "*":"allow" adds nothing because an empty allow set already admits
						// everyone.
						continue;
					} else if (access.equals("deny")) {
						// Deny-all is accepted only as the sole entry and returns the shared NONE
						// instance.
						if(rules.entrySet().size() > 1) {
							throw new IllegalArgumentException("Deny all permission rule can't be combined with other rules");
						}
						return NONE;
					} else {
						throw new IllegalArgumentException("Unknown access right " + access);
					}
				} else {
					ObjectRef ref = ObjectRef.parse(entry.getKey());
					// Only user and role references may carry rules; any other bucket is rejected.
					if (ref.getBucket().equals(Bucket.USER) || ref.getBucket().equals(Bucket.ROLE)) {
						if (access.equals("allow")) {
							permissions.getAllowRules().add(ref);
						} else if (access.equals("deny")) {
							permissions.getDenyRules().add(ref);
						} else {
							throw new IllegalArgumentException("Unknown access right " + access);
						}
					} else {
						throw new IllegalArgumentException("Access rights can only be defined for users and roles");
					}
				}
			}
		}

		return permissions;
	}
}
