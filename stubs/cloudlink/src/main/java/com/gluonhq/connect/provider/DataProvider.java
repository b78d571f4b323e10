package com.gluonhq.connect.provider;

import com.gluonhq.connect.ConnectState;
import com.gluonhq.connect.GluonObservableObject;

import java.io.IOException;

import javafx.application.Platform;

/**
 * Stand-in for the cloud client's data provider: reads off the FX thread and sets the value and
 * state on it, after the call has returned.
 */
public class DataProvider {

    private DataProvider() {
    }

    public static <T> GluonObservableObject<T> retrieveObject(ObjectDataReader<T> reader) {
        GluonObservableObject<T> observable = new GluonObservableObject<>();
        observable.stateProperty().set(ConnectState.RUNNING);
        Thread thread = new Thread(() -> {
            try {
                T value = reader.readObject();
                Platform.runLater(() -> {
                    observable.set(value);
                    observable.stateProperty().set(ConnectState.SUCCEEDED);
                });
            } catch (IOException e) {
                Platform.runLater(() -> {
                    observable.setException(e);
                    observable.stateProperty().set(ConnectState.FAILED);
                });
            }
        }, "DataProvider");
        thread.setDaemon(true);
        thread.start();
        return observable;
    }
}
