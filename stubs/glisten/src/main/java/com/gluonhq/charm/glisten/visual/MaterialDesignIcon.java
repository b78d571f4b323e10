package com.gluonhq.charm.glisten.visual;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Label;

/**
 * Stand-in for the app shell's icons: a plain text glyph in place of the icon font.
 */
public enum MaterialDesignIcon {
    /**
     * Only two icons here; the library's enum covers the whole Material Design set.
     */
    ARROW_BACK("\u2190"),
    WARNING("\u26A0");

    private final String glyph;

    MaterialDesignIcon(String glyph) {
        this.glyph = glyph;
    }

    public Button button(EventHandler<ActionEvent> onAction) {
        Button button = new Button(glyph);
        button.setOnAction(onAction);
        return button;
    }

    public Node graphic() {
        return new Label(glyph);
    }
}
