/**
 * Stand-in for the maker's cloud client: the members the sign-in views call, talking HTTP to the
 * sign-in server that the system property signin.server.url names.
 */
module com.gluonhq.cloudlink.client {
    requires transitive javafx.graphics;
    requires transitive java.json;
    // Transitive: the views log through java.util.logging without requiring it themselves.
    requires transitive java.logging;

    exports com.gluonhq.cloudlink.client.media;
    exports com.gluonhq.cloudlink.client.user;
    exports com.gluonhq.connect;
    exports com.gluonhq.connect.provider;
}
