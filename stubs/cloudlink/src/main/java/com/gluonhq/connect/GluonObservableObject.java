package com.gluonhq.connect;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;

/**
 * Stand-in for the cloud client's answer to a request: its value, or its exception once FAILED.
 */
public class GluonObservableObject<T> {

    private final ObjectProperty<ConnectState> state = new SimpleObjectProperty<>(this, "state", ConnectState.READY);
    private T value;
    private Throwable exception;

    public T get() {
        return value;
    }

    public void set(T value) {
        this.value = value;
    }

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
