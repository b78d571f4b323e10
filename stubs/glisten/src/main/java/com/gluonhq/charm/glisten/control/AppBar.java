package com.gluonhq.charm.glisten.control;

import javafx.beans.property.DoubleProperty;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressBar;
import javafx.scene.layout.BorderPane;

/**
 * Stand-in for the app shell's bar: a navigation icon on the left, a title and a progress bar
 * below them.
 */
public class AppBar extends BorderPane {

    /**
     * Only a title and a progress bar are held here; there are no action or menu item lists like
     * the library AppBar's getActionItems and getMenuItems.
     */
    private final Label title = new Label();
    private final ProgressBar progressBar = new ProgressBar();

    public AppBar() {
        progressBar.setMaxWidth(Double.MAX_VALUE);
        progressBar.managedProperty().bind(progressBar.visibleProperty());
        setCenter(title);
        setBottom(progressBar);
    }

    public void setNavIcon(Node navIcon) {
        setLeft(navIcon);
    }

    public void setTitleText(String text) {
        title.setText(text);
    }

    public DoubleProperty progressProperty() {
        return progressBar.progressProperty();
    }

    public void setProgress(double progress) {
        progressBar.setProgress(progress);
    }

    public void setProgressBarVisible(boolean visible) {
        progressBar.setVisible(visible);
    }
}
