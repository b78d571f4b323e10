/**
 * Needs the sign-in view and shell modules and exports the application package.
 */
module example {
    requires com.gluonhq.charm.glisten.connect.view;
    requires com.gluonhq.charm.glisten;

    exports example;
}
