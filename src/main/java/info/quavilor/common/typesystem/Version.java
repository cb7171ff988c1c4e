/*
 * Wraps a version token as a string, with two shared specials: ANY ("*"), which matches every
 * version but NONE, and NONE (null), which matches only itself. parse and fromJson build versions,
 * stripping surrounding quotes and mapping "*" and null input to the specials, while getAsHeader
 * quotes ordinary values again. eq handles wildcard matching; equals compares only stored strings.
 */
package info.quavilor.common.typesystem;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;

import java.util.Objects;

/**
 * A wrapper for transport version types
 */
public class Version {

    public static final Version ANY = new Version("*") {
        @Override
        public boolean eq(Version v) {
            return !v.isNone();
        }

        @Override
        public boolean isAny() {
            return true;
        }
    };
    /**
     * Its null value gets past the constructor check because isNone is already overridden during
     * the super constructor call.
     */
    public static final Version NONE = new Version(null) {
        @Override
        public boolean eq(Version v) {
            return v.isNone();
        }

        @Override
        public boolean isNone() {
            return true;
        }
    };

    public static Version parse(String versionString) {
        if(versionString == null) {
            return NONE;
        }
        
        if (versionString.startsWith("\"") && versionString.endsWith("\"")) {
            // If it is a quoted string, remove the quotes
            versionString = versionString.substring(1, versionString.length() - 1);
        }

        if (versionString.equals(Version.ANY.getAsString())) {
            return Version.ANY;
        }

        return new Version(versionString);
    }
    
    public static Version fromJson(JsonElement version) {
        if(version != null && version.isJsonPrimitive()) {
            JsonPrimitive primitive = (JsonPrimitive) version;
            if(primitive.isNumber()) {
                return new Version(primitive.getAsLong());
            } else if(primitive.isString()){
                return parse(primitive.getAsString());
            } else {
                return parse(null);
            }
        } else {
            return parse(null);
        }
    } 

    private final String version;

    public Version(String version) {
        // Every non-NONE version must hold a non-null string, which the plain comparison in eq
        // relies on.
        if(!isNone()) {
            Objects.requireNonNull(version);
        }
        this.version = version;
    }
    
    public Version(long version) {
        this.version = Long.toString(version);
    }

    public boolean isSpecial() {
        return isAny() || isNone();
    }
    
    public boolean isAny() {
        return false;
    }
    
    public boolean isNone() {
        return false;
    }

    public boolean eq(Version other) {
        // Delegating makes matching symmetric: new Version("5").eq(ANY) becomes ANY.eq(that),
        // which is true, just as ANY.eq of it is.
        if(other.isSpecial()){
            return other.eq(this);
        }
        // Plain string comparison, so "010" and "8" differ here even though getAsLong gives 8 for
        // both.
        return this.version.equals(other.version);
    }

    public boolean neq(Version other) {
        return !eq(other);
    }

    public String getAsHeader() {
        if (isNone()) {
            return null;
        }
        return isAny() ? this.version : '"' + this.version + '"';
    }

    public String getAsString() {
        return version;
    }

    @Override
    public String toString() {
        return "Version: " + version;
    }

    /**
     * Long.decode accepts hex and leading-zero octal forms and throws NumberFormatException for
     * non-numeric text such as "*".
     */
    public long getAsLong() {
        return Long.decode(version);
    }

    public int getAsInt() {
        return Integer.decode(version);
    }

    @Override
    public int hashCode() {
        return Objects.hash(version);
    }

    /**
     * Stricter than eq: ANY equals only versions holding "*", consistent with hashCode.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (!(obj instanceof Version))
            return false;
        Version other = (Version) obj;
        if (version == null) {
            if (other.version != null)
                return false;
        } else if (!version.equals(other.version))
            return false;
        return true;
    }
}
