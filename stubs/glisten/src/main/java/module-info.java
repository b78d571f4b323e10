/**
 * Stand-in for the maker's app shell: the members the sign-in views call, working on a plain
 * JavaFX Stage.
 */
module com.gluonhq.charm.glisten {
    requires transitive javafx.controls;

    exports com.gluonhq.charm.glisten.application;
    exports com.gluonhq.charm.glisten.control;
    exports com.gluonhq.charm.glisten.mvc;
    exports com.gluonhq.charm.glisten.visual;
}
