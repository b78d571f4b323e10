/*
 * Holds one login method's type and properties, and builds each of its server URLs through
 * ServerSetting, so all of them follow signin.server.url.
 */
package com.gluonhq.cloudlink.client.user;

import com.gluonhq.cloudlink.client.ServerSetting;
import com.gluonhq.connect.provider.RestClient;

import java.util.Map;
import java.util.Optional;

/**
 * Stand-in for the cloud client's login method, one entry of the sign-in server's list: its type,
 * its other properties and its URLs on that server.
 */
public class LoginMethod {

    public enum Type {FACEBOOK, GITHUB, GOOGLE_PLUS, TWITTER, PASSWORD, CUSTOM}

    private final Type type;
    private final Map<String, String> properties;

    public LoginMethod(Type type, Map<String, String> properties) {
        this.type = type;
        this.properties = properties;
    }

    public Type getType() {
        return type;
    }

    public Optional<String> getProperty(String name) {
        return Optional.ofNullable(properties.get(name));
    }

    public String getConnectUrl() {
        return ServerSetting.url("/connect/" + type);
    }

    public String getCallbackUrl() {
        return ServerSetting.url("/callback/" + type);
    }

    public RestClient getLoginUrl(String email, String password) {
        return new RestClient("POST", ServerSetting.url("/login"), Map.of("email", email, "password", password));
    }

    public RestClient getSignUpUrl(String name, String email, String password) {
        return new RestClient("POST", ServerSetting.url("/signup"), Map.of("name", name, "email", email, "password", password));
    }
}
