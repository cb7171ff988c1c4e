/*
 * Bundles a new user account with its password and two flags, login and global, rejecting a blank
 * username up front, and converts them either to a JSON body or to a UserLogin.
 */
package info.quavilor.common.typesystem;

import com.google.gson.JsonObject;

import info.quavilor.pluggable.types.data.OUser;

import org.eclipse.jetty.util.StringUtil;

/**
 * The register object used to create a new user account
 */
public class UserRegister {

    private OUser user;
    private String password;

    private boolean global;
    private boolean login;

    public UserRegister(OUser user, String password) {
        // Both flags default to false.
        this(user, password, false, false);
    }

    public UserRegister(OUser user, String password, boolean login, boolean global) {
        // A null user fails here with a NullPointerException before anything is stored.
        if (StringUtil.isBlank(user.getUsername())) {
            throw new IllegalArgumentException("Username is empty");
        }

        this.user = user;
        this.password = password;
        this.global = global;
        this.login = login;
    }

    public String getPassword() {
        return password;
    }

    public OUser getUser() {
        return user;
    }

    public boolean isGlobal() {
        return global;
    }

    public boolean withLogin() {
        return login;
    }

    /**
     * Only the password and flags are written; the user object itself is not part of this JSON.
     */
    public JsonObject toJson() {
        JsonObject json = new JsonObject();
        json.addProperty("password", getPassword());
        json.addProperty("global", isGlobal());
        json.addProperty("login", withLogin());
        return json;
    }

    /**
     * The login flag has no counterpart here and is dropped.
     */
    public UserLogin toUserLogin() {
        return new UserLogin(getUser().getUsername(), getPassword(), isGlobal());
    }
}
