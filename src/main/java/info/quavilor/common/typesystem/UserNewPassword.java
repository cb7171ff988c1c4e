/*
 * Extends the login data with a new password for changing credentials. It writes and reads the new
 * password as one extra JSON property on top of the login JSON.
 */
package info.quavilor.common.typesystem;

import com.google.gson.JsonObject;

/**
 * The login data together with a new password, used to change the login credentials
 */
public class UserNewPassword extends UserLogin {

    private String newPassword;

    public UserNewPassword(UserLogin userLogin, String newPassword) {
        this(userLogin.getUsername(), userLogin.getPassword(), newPassword, userLogin.isGlobal());
    }

    public UserNewPassword(String username, String password, String newPassword) {
        this(username, password, newPassword, false);
    }

    public UserNewPassword(String username, String password, String newPassword, boolean global) {
        // The parent constructor runs first, so an empty username is reported before an empty new
        // password.
        super(username, password, global);
        if (newPassword.isEmpty()) {
            throw new IllegalArgumentException("new password is empty");
        }
        this.newPassword = newPassword;
    }

    public String getNewPassword() {
        return newPassword;
    }

    /**
     * Builds the login that becomes valid after the change: the same username and global flag,
     * with the new password in place of the old one.
     */
    public UserLogin toNewUserLogin() {
        return new UserLogin(getUsername(), getNewPassword(), isGlobal());
    }

    @Override
    public JsonObject toJson() {
        JsonObject json = super.toJson();
        json.addProperty("newPassword", getNewPassword());
        return json;
    }

    public static UserNewPassword fromJson(JsonObject json) {
        UserLogin userLogin = UserLogin.fromJson(json);
        return new UserNewPassword(userLogin, json.get("newPassword").getAsString());
    }
}
