/*
 * Pairs a user object with its signed user info; both are set once in the constructor and are only
 * read through getters.
 */
package info.quavilor.common.typesystem;

import info.quavilor.pluggable.types.data.OUser;

/**
 * A user and the signed user info bundled together.
 */
public class UserResult {

    private OUser userObject;
    private SignedUserInfo signedUserInfo;

    public UserResult(OUser userObject, SignedUserInfo userInfo) {
        this.userObject = userObject;
        signedUserInfo = userInfo;
    }

    public SignedUserInfo getSignedUserInfo() {
        return signedUserInfo;
    }

    public OUser getUserObject() {
        return userObject;
    }
}
