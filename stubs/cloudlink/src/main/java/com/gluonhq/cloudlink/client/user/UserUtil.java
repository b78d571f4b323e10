package com.gluonhq.cloudlink.client.user;

import javax.json.JsonObject;

/**
 * Stand-in for the cloud client's reader of the sign-in server's user object.
 */
public class UserUtil {

    private UserUtil() {
    }

    /**
     * Null for a null object.
     */
    public static User fromJson(JsonObject json) {
        return json == null ? null : new User(json.getString("name", ""), json.getString("email", ""));
    }
}
