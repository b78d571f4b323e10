/*
 * Runs a small JavaFX program that shows a home view with a Sign in button and an outcome label
 * inside the mobile shell. Pressing the button clears the label and starts the sign-in on one
 * GlistenAuthenticationView, which lists login methods through an AuthenticationProvider. The view
 * reports each result to an Authenticator whose callbacks append their news to the same label. The
 * label therefore shows every callback from the latest press, in the order they arrived.
 */
package example;

import com.gluonhq.charm.glisten.application.MobileApplicationManager;
import com.gluonhq.charm.glisten.mvc.View;
import com.gluonhq.cloudlink.client.user.AuthenticationProvider;
import com.gluonhq.cloudlink.client.user.Authenticator;
import com.gluonhq.cloudlink.client.user.User;
import com.gluonhq.impl.charm.glisten.connect.view.GlistenAuthenticationView;

import javafx.application.Application;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;

/**
 * The host's part: a first view with a "Sign in" button and a line that tells how the sign-in
 * went.
 */
public class Example extends Application {

    @Override
    public void start(Stage stage) {
        Label outcome = new Label();
        Button signIn = new Button("Sign in");
        VBox home = new VBox(15, signIn, outcome);
        home.setAlignment(Pos.CENTER);
        // The shell takes the home view as a factory, so the home VBox is wrapped in a View only
        // when the shell first asks for it.
        MobileApplicationManager.start(stage, "home", () -> new View(home));

        // One sign-in view is built once and reused for every press of the button.
        GlistenAuthenticationView authenticationView = new GlistenAuthenticationView();
        authenticationView.setAuthenticationProvider(new AuthenticationProvider());
        signIn.setOnAction(event -> {
            // Clearing the label first means the first callback of each press replaces the old
            // text, and later callbacks append to it.
            outcome.setText("");
            authenticationView.authenticate(new Authenticator() {
                @Override
                public void connected(User user) {
                    tell("connected: " + user);
                }

                @Override
                public void failed(String message) {
                    tell("failed: " + message);
                }

                @Override
                public void aborted(String message) {
                    tell("aborted: " + message);
                }

                @Override
                public void finished() {
                    tell("finished");
                }

                private void tell(String news) {
                    // For example, failed("No email.") and then finished() leave "failed: No
                    // email.; finished", because the separator is added only when the label
                    // already has text.
                    outcome.setText(outcome.getText().isEmpty() ? news : outcome.getText() + "; " + news);
                }
            });
        });
        stage.setTitle("Sign-in example");
    }

    public static void main(String[] args) {
        launch(args);
    }
}
