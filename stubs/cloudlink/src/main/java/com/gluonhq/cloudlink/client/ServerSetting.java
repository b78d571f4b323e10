package com.gluonhq.cloudlink.client;

/**
 * Part of the cloud client stand-in: the one setting that points it at the sign-in server.
 */
public final class ServerSetting {

    public static final String URL_PROPERTY = "signin.server.url";

    private ServerSetting() {
    }

    /**
     * The server's base URL from the system property signin.server.url, followed by the path.
     */
    public static String url(String path) {
        return System.getProperty(URL_PROPERTY, "http://localhost:8080") + path;
    }
}
