package com.gluonhq.cloudlink.client.user;

/**
 * Stand-in for the cloud client's signed-in person, as the sign-in server describes them.
 */
public class User {

    private final String name;
    private final String email;

    public User(String name, String email) {
        this.name = name;
        this.email = email;
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    @Override
    public String toString() {
        return name + " <" + email + ">";
    }
}
