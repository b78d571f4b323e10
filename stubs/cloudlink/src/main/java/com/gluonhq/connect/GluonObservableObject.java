package com.gluonhq.connect;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;

/**
 * Stand-in for the cloud client's answer to a request: its value, or its exception once FAILED.
 */
public class GluonObservableObject<T> extends SimpleObjectProperty<T> {

    private final ObjectProperty<ConnectState> state = new SimpleObjectProperty<>(this, "state", ConnectState.READY);
    private Throwable exception;

    public ObjectProperty<ConnectState> stateProperty() {
        return state;
    }

    public Throwable getException() {
        return exception;
    }

    public void setException(Throwable exception) {
        this.exception = exception;
    }
}
