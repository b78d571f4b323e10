package com.gluonhq.connect;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleListProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;

/**
 * Stand-in for the cloud client's list answer: an ObservableList with the state of its request.
 */
public class GluonObservableList<E> extends SimpleListProperty<E> {

    private final ObjectProperty<ConnectState> state = new SimpleObjectProperty<>(this, "state", ConnectState.READY);

    public GluonObservableList() {
        super(FXCollections.observableArrayList());
    }

    public ObjectProperty<ConnectState> stateProperty() {
        return state;
    }
}
