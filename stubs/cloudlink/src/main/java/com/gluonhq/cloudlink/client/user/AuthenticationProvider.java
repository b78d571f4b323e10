package com.gluonhq.cloudlink.client.user;

import com.gluonhq.cloudlink.client.ServerSetting;
import com.gluonhq.connect.ConnectState;
import com.gluonhq.connect.GluonObservableList;
import com.gluonhq.connect.GluonObservableObject;
import com.gluonhq.connect.provider.DataProvider;
import com.gluonhq.connect.provider.RestDataSource;

import java.io.ByteArrayInputStream;
import java.util.HashMap;
import java.util.Map;

import javax.json.Json;
import javax.json.JsonArray;
import javax.json.JsonObject;

/**
 * Stand-in for the cloud client's provider of login methods, which the host program hands in:
 * reads the sign-in server's list.
 */
public class AuthenticationProvider {

    /**
     * SUCCEEDED with one LoginMethod per entry of the server's list; FAILED when the server can't
     * be reached or answers with an error.
     */
    public GluonObservableList<LoginMethod> retrieveLoginMethods() {
        GluonObservableList<LoginMethod> loginMethods = new GluonObservableList<>();
        RestDataSource dataSource = new RestDataSource("GET", ServerSetting.url("/login-methods"), Map.of());
        GluonObservableObject<JsonArray> answer = DataProvider.retrieveObject(
                () -> Json.createReader(new ByteArrayInputStream(dataSource.sendForOk())).readArray());
        answer.stateProperty().addListener((observable, oldState, newState) -> {
            if (newState == ConnectState.SUCCEEDED) {
                answer.get().forEach(value -> loginMethods.add(toLoginMethod(value.asJsonObject())));
            }
            loginMethods.stateProperty().set(newState);
        });
        return loginMethods;
    }

    /**
     * "type" names the LoginMethod.Type; every string member is a property.
     */
    private LoginMethod toLoginMethod(JsonObject json) {
        Map<String, String> properties = new HashMap<>();
        json.keySet().forEach(key -> properties.put(key, json.getString(key, null)));
        return new LoginMethod(LoginMethod.Type.valueOf(json.getString("type")), properties);
    }
}
