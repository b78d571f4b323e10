package com.gluonhq.charm.glisten.mvc;

import com.gluonhq.charm.glisten.application.MobileApplicationManager;
import com.gluonhq.charm.glisten.control.AppBar;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.scene.Node;
import javafx.scene.layout.BorderPane;

/**
 * Stand-in for the app shell's view: a BorderPane that fills the app bar each time the shell
 * shows it.
 */
public class View extends BorderPane {

    private final BooleanProperty showing = new SimpleBooleanProperty(this, "showing");

    public View() {
        this(null);
    }

    public View(Node center) {
        super(center);
        showing.addListener((observable, oldValue, newValue) -> {
            if (newValue) {
                updateAppBar(getApplication().getAppBar());
            }
        });
    }

    protected void updateAppBar(AppBar appBar) {
    }

    /**
     * True while the shell shows this view.
     */
    public final BooleanProperty showingProperty() {
        return showing;
    }

    public MobileApplicationManager getApplication() {
        return MobileApplicationManager.getInstance();
    }
}
