/*
 * A sign-in screen that stacks an email/password login form and, only when the login method's type
 * is PASSWORD, a sign-up form in one StackPane, with hyperlinks toggling which form is visible.
 * Pressing Login or Sign Up disables that button and shows an indeterminate app bar progress bar.
 * It then asks the login method for a RestClient built from the field values and retrieves the
 * response as a String through the data provider. A listener on the observable's state restores
 * the button and progress bar, hands the body to the authentication view on HTTP 200, and
 * otherwise fills the form's error label.
 */
package com.gluonhq.impl.charm.glisten.connect.view;

import com.gluonhq.charm.glisten.application.MobileApplicationManager;
import com.gluonhq.charm.glisten.application.ViewStackPolicy;
import com.gluonhq.charm.glisten.control.AppBar;
import com.gluonhq.charm.glisten.mvc.View;
import com.gluonhq.charm.glisten.visual.MaterialDesignIcon;
import com.gluonhq.cloudlink.client.user.LoginMethod;
import com.gluonhq.connect.ConnectState;
import com.gluonhq.connect.GluonObservableObject;
import com.gluonhq.connect.provider.DataProvider;
import com.gluonhq.connect.provider.RestClient;
import com.gluonhq.connect.provider.RestObjectDataReader;

import java.io.StringReader;
import java.net.HttpURLConnection;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.event.ActionEvent;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;
import javafx.scene.control.PasswordField;
import javafx.scene.control.ProgressIndicator;
import javafx.scene.control.TextField;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.StackPane;

import javax.json.Json;
import javax.json.JsonObject;
import javax.json.JsonReader;

public class PasswordView extends View {

    private static final Logger LOGGER = Logger.getLogger(PasswordView.class.getName());

    /**
     * Authentication view that receives the raw response body once the server answers 200.
     */
    private final GlistenAuthenticationView view;
    private final LoginMethod loginMethod;
    private final Parent loginPane;
    
    private Label loginError;
    private TextField loginEmail;
    private PasswordField loginPassword;

    /**
     * Stays null unless the login method's type is PASSWORD; the only handler that dereferences
     * it, the "sign up?" hyperlink, is created under that same condition.
     */
    private Parent signUpPane;
    private Label signUpError;
    private TextField signUpName;
    private TextField signUpEmail;
    private PasswordField signUpPassword;

    public PasswordView(GlistenAuthenticationView view, LoginMethod loginMethod) {
        // The center is a StackPane so the cast below holds and both forms can be layered in the
        // same space.
        super(new StackPane());
        this.view = view;
        this.loginMethod = loginMethod;
        
        StackPane pane = (StackPane) getCenter();
        
        loginPane = createLoginPane();
        pane.getChildren().addAll(loginPane);

        // The sign-up pane is added after the login pane, so it sits on top, but it starts hidden
        // and the login form shows first.
        if (loginMethod.getType() == LoginMethod.Type.PASSWORD) {
            signUpPane = createSignUpPane();
            pane.getChildren().addAll(signUpPane);            
        }
    }
    
    @Override
    protected void updateAppBar(AppBar appBar) {
        // The back arrow returns to the authentication chooser view, passing ViewStackPolicy.SKIP.
        appBar.setNavIcon(MaterialDesignIcon.ARROW_BACK.button(e -> MobileApplicationManager.getInstance().switchView(GlistenAuthenticationView.AUTHENTICATION_VIEW, ViewStackPolicy.SKIP)));
        appBar.setTitleText("Sign In");
    }

    private Parent createLoginPane() {
        Label lblEmail = new Label("Email");
        Label lblPassword = new Label("Password");

        loginError = new Label();
        loginEmail = new TextField();
        loginPassword = new PasswordField();
        loginError.setStyle("-fx-text-fill: #ff253b");

        Button login = new Button("Login");
        login.setOnAction(this::login);
        login.setMaxWidth(Double.MAX_VALUE);

        GridPane loginPane = new GridPane();
        loginPane.setPadding(new Insets(25, 15, 15, 15));
        loginPane.setHgap(10);
        loginPane.setVgap(15);
        loginPane.setAlignment(Pos.CENTER);

        // Each control spans both grid columns (column span 2), and row 4 is left empty.
        loginPane.add(lblEmail, 0, 0, 2, 1);
        loginPane.add(loginEmail, 0, 1, 2, 1);
        loginPane.add(lblPassword, 0, 2, 2, 1);
        loginPane.add(loginPassword, 0, 3, 2, 1);
        loginPane.add(login, 0, 5, 2, 1);
        loginPane.add(loginError, 0, 6, 2, 1);

        if (loginMethod.getType() == LoginMethod.Type.PASSWORD) {
            Hyperlink signUp = new Hyperlink("sign up?");
            signUp.setOnAction(e -> {
                loginPane.setVisible(false);
                signUpPane.setVisible(true);
            });
            signUp.setMaxWidth(Double.MAX_VALUE);

            // With sign-up available, the Login button shrinks to column 0 so the "sign up?" link
            // can share row 5 in column 1.
            GridPane.setColumnSpan(login, 1);
            loginPane.add(signUp, 1, 5);
        }

        return loginPane;
    }

    private Parent createSignUpPane() {
        Label lblName = new Label("Name");
        Label lblEmail = new Label("Email*");
        Label lblPassword = new Label("Password*");

        signUpError = new Label();
        signUpName = new TextField();
        signUpEmail = new TextField();
        signUpPassword = new PasswordField();
        signUpError.setStyle("-fx-text-fill: #ff253b");
                
        Button signUp = new Button("Sign Up");
        signUp.setMaxWidth(Double.MAX_VALUE);
        signUp.setOnAction(this::signUp);

        Hyperlink login = new Hyperlink("login?");
        login.setMaxWidth(Double.MAX_VALUE);
        // The lambda reads the signUpPane field, not the local declared below, so it toggles the
        // same pane the constructor stored.
        login.setOnAction(e -> {
            signUpPane.setVisible(false);
            loginPane.setVisible(true);
        });

        GridPane signUpPane = new GridPane();
        signUpPane.setPadding(new Insets(25, 15, 15, 15));
        signUpPane.setHgap(10);
        signUpPane.setVgap(15);
        signUpPane.setAlignment(Pos.CENTER);
        // Hidden until the "sign up?" link is clicked.
        signUpPane.setVisible(false);

        signUpPane.add(lblName, 0, 0, 2, 1);
        signUpPane.add(signUpName, 0, 1, 2, 1);
        signUpPane.add(lblEmail, 0, 2, 2, 1);
        signUpPane.add(signUpEmail, 0, 3, 2, 1);
        signUpPane.add(lblPassword, 0, 4, 2, 1);
        signUpPane.add(signUpPassword, 0, 5, 2, 1);

        // The "login?" link and the Sign Up button share row 6, and the error label spans both
        // columns beneath them.
        signUpPane.add(login, 0, 6);
        signUpPane.add(signUp, 1, 6);
        signUpPane.add(signUpError, 0, 7, 2, 1);

        return signUpPane;
    }

    private void login(ActionEvent event) {
        startDecorateLogin(event);
        // Field values are read at click time, so whatever is typed when Login is pressed goes
        // into the request.
        RestClient restClient = loginMethod.getLoginUrl(loginEmail.getText(), loginPassword.getText());
        // The cast exposes getRestDataSource(), which the listener needs for the HTTP status code
        // and message.
        RestObjectDataReader<String> objectDataReader = (RestObjectDataReader<String>) restClient.createObjectDataReader(String.class);
        GluonObservableObject<String> observable = DataProvider.retrieveObject(objectDataReader);
        // Only SUCCEEDED and FAILED are acted on. Other states fall to default, so the button
        // stays disabled and the progress bar keeps running until one of those two arrives.
        observable.stateProperty().addListener((obs, ov, nv) -> {
            switch (nv) {
                case SUCCEEDED:
                    finishDecorateLogin(event);
                    String content = observable.get();
                    // SUCCEEDED only means a response was read, so the status code decides the
                    // outcome: 200 authenticates, 400 is parsed for an error message, and any
                    // other code is reported as-is.
                    if (objectDataReader.getRestDataSource().getResponseCode() == HttpURLConnection.HTTP_OK) {
                        loginError.setText("");
                        // 200 means authenticated
                        view.authenticated(content);
                    } else if (objectDataReader.getRestDataSource().getResponseCode() == HttpURLConnection.HTTP_BAD_REQUEST) {
                        // A 400 body is expected to be a JSON object. For example, a body with a
                        // "message" key shows that text, a JSON object without it shows the
                        // generic text, and a body that is not a JSON object throws and is caught
                        // below.
                        try (JsonReader reader = Json.createReader(new StringReader(content))) {
                            JsonObject jsonResponse = reader.readObject();
                            if (jsonResponse.containsKey("message")) {
                                loginError.setText(jsonResponse.getString("message"));
                            } else {
                                loginError.setText("Failed to login.");
                            }
                        } catch (Exception e) {
                            // The log records the status, the status message and the raw body so a
                            // malformed 400 response can be inspected; the user only sees the
                            // generic message.
                            LOGGER.log(Level.SEVERE, "Failed to parse login response, response: " + objectDataReader.getRestDataSource().getResponseCode() + " "
                                    + objectDataReader.getRestDataSource().getResponseMessage() + "; content = " + content, e);
                            loginError.setText("Failed to login.");
                        }
                    } else {
                        // For example, a 500 answer shows "GluonCloud returned invalid response:",
                        // then on a new line "500" followed by the server's status message.
                        loginError.setText("GluonCloud returned invalid response: \n" + objectDataReader.getRestDataSource().getResponseCode() + " "
                                + objectDataReader.getRestDataSource().getResponseMessage());
                    }                    
                    break;
                // FAILED covers errors raised while retrieving, not HTTP error statuses; the
                // exception goes to the log and the label gets the generic text.
                case FAILED:
                    finishDecorateLogin(event);
                    LOGGER.log(Level.WARNING, "Login failed.", observable.getException());
                    loginError.setText("Failed to login.");
                    break;
                default:
                    break;
            }
        });
    }
            
    /**
     * Same flow as login, but the request is built from name, email and password, and messages go
     * to the sign-up error label. The asterisks on the labels are visual only, since no field is
     * checked before sending.
     */
    private void signUp(ActionEvent event) {
        startDecorateLogin(event);
        RestClient restClient = loginMethod.getSignUpUrl(signUpName.getText(), signUpEmail.getText(), signUpPassword.getText());
        RestObjectDataReader<String> objectDataReader = (RestObjectDataReader<String>) restClient.createObjectDataReader(String.class);
        GluonObservableObject<String> observable = DataProvider.retrieveObject(objectDataReader);
        observable.stateProperty().addListener((obs, ov, nv) -> {
            switch (nv) {
                case SUCCEEDED:
                    finishDecorateLogin(event);
                    String content = observable.get();
                    if (objectDataReader.getRestDataSource().getResponseCode() == HttpURLConnection.HTTP_OK) {
                        signUpError.setText("");
                        // 200 means authenticated
                        view.authenticated(content);
                    } else if (objectDataReader.getRestDataSource().getResponseCode() == HttpURLConnection.HTTP_BAD_REQUEST) {
                        // The same 400 handling as login, falling back to "Failed to sign up."
                        // when "message" is absent or the body cannot be read as a JSON object.
                        try (JsonReader reader = Json.createReader(new StringReader(content))) {
                            JsonObject jsonResponse = reader.readObject();
                            if (jsonResponse.containsKey("message")) {
                                signUpError.setText(jsonResponse.getString("message"));
                            } else {
                                signUpError.setText("Failed to sign up.");
                            }
                        } catch (Exception e) {
                            LOGGER.log(Level.SEVERE, "Failed to parse signup response, response: " + objectDataReader.getRestDataSource().getResponseCode() + " "
                                    + objectDataReader.getRestDataSource().getResponseMessage() + "; content = " + content, e);
                            signUpError.setText("Failed to sign up.");
                        }
                    } else {
                        signUpError.setText("GluonCloud returned invalid response: \n" + objectDataReader.getRestDataSource().getResponseCode() + " "
                                + objectDataReader.getRestDataSource().getResponseMessage());
                    }                    
                    break;
                // Retrieval errors are logged as warnings and leave the user free to press Sign Up
                // again, since the button is re-enabled first.
                case FAILED:
                    finishDecorateLogin(event);
                    LOGGER.log(Level.WARNING, "SignUp failed.", observable.getException());
                    signUpError.setText("Failed to sign up.");
                    break;
                default:
                    break;
            }
        });
    }
    
    /**
     * The event source is cast to Button, which holds because both handlers are attached only to
     * Buttons. Disabling the pressed button blocks a second request while one is pending.
     */
    private void startDecorateLogin(ActionEvent event) {
        ((Button) event.getSource()).setDisable(true);
        getApplication().getAppBar().setProgressBarVisible(true);
        getApplication().getAppBar().setProgress(ProgressIndicator.INDETERMINATE_PROGRESS);
    }
    
    /**
     * Must run on every terminal state so the button is usable again. The progress is reset to 0.0
     * so the next request starts from an idle bar.
     */
    private void finishDecorateLogin(ActionEvent event) {
        ((Button) event.getSource()).setDisable(false);
        getApplication().getAppBar().setProgressBarVisible(false);
        getApplication().getAppBar().setProgress(0.0);
    }
}
