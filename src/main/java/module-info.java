/**
 * Exports the sign-in views; requires JavaFX web and JSON parsing, re-exporting web and cloudlink
 * types.
 */
module com.gluonhq.charm.glisten.connect.view {
    requires transitive javafx.web;
    requires transitive com.gluonhq.cloudlink.client;
    requires com.gluonhq.charm.glisten;
    requires java.json;

    exports com.gluonhq.impl.charm.glisten.connect.view;
}
