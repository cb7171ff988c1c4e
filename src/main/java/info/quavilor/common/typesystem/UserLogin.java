/*
 * Carries a username, a password and a global flag for logging in. It converts to and from a JSON
 * object with the properties username, password and global.
 */
package info.quavilor.common.typesystem;

import com.google.gson.JsonObject;

/**
 * The login data used for the login of a user.
 */
public class UserLogin {

    private String username;
    private String password;

    private boolean global;

    public UserLogin(String username, String password) {
        this(username, password, false);
    }

    public UserLogin(String username, String password, boolean global) {
        // A null username throws NullPointerException here; the password is not checked.
        if (username.isEmpty()) {
            throw new IllegalArgumentException("Username is empty");
        }

        this.username = username;
        this.password = password;
        this.global = global;
    }

    public String getPassword() {
        return password;
    }

    public String getUsername() {
        return username;
    }

    public boolean isGlobal() {
        return global;
    }

    public JsonObject toJson() {
        JsonObject userLoginJson = new JsonObject();
        userLoginJson.addProperty("username", getUsername());
        userLoginJson.addProperty("password", getPassword());
        userLoginJson.addProperty("global", isGlobal());
        return userLoginJson;
    }

    public static UserLogin fromJson(JsonObject json) {
        boolean isGlobal = false;
        // The global property is optional and defaults to false when absent. Username and password
        // are required: if one is missing, get returns null and the following getAsString call
        // throws NullPointerException.
        if (json.get("global") != null) {
            isGlobal = json.get("global").getAsBoolean();
        }
        return new UserLogin(json.get("username").getAsString(),
                json.get("password").getAsString(),
                isGlobal);
    }
}
