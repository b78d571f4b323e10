/*
 * Checks the list of login buttons that the sign-in view builds from the server's login methods.
 * It also checks the retry screen shown when the list cannot be loaded, the back arrow, and how
 * authenticated turns JSON answers into Authenticator callbacks. Each test goes through
 * SignInTestBase, which records every callback in told.
 */
package com.gluonhq.impl.charm.glisten.connect.view;

import com.gluonhq.cloudlink.client.user.LoginMethod;

import java.util.List;

import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.image.ImageView;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

class GlistenAuthenticationViewTest extends SignInTestBase {

    /**
     * These are the top-left pixel colours the tests expect of a button's image. The first is the
     * default password image and the second is the media served for the CUSTOM entry.
     */
    private static final Color PASSWORD_IMAGE = Color.web("#888888");
    private static final Color MEDIA_IMAGE = Color.web("#f0a000");

    @Test
    void listShowsOneButtonPerOfferedType() throws Exception {
        // GITHUB is offered twice, and the test expects only one button for it. The CUSTOM entry's
        // image property names a media file on the server.
        signIn("PASSWORD", "GITHUB", "GITHUB", "CUSTOM:image=logo.png");

        // Each button carries its LoginMethod as user data, so mapping the buttons back to types
        // checks both the count and the order of the buttons.
        assertEquals(List.of(LoginMethod.Type.PASSWORD, LoginMethod.Type.GITHUB, LoginMethod.Type.CUSTOM), fx(() ->
                loginButtons.getChildren().stream().map(button -> ((LoginMethod) button.getUserData()).getType()).toList()));
        assertEquals(MEDIA_IMAGE, buttonColor(2));
        // Button 0 belongs to PASSWORD, which is expected to use the default image.
        assertEquals(PASSWORD_IMAGE, buttonColor(0));
    }

    @Test
    void customWithoutItsMediaShowsThePasswordImage() throws Exception {
        signIn("CUSTOM:image=missing.png");

        assertEquals(PASSWORD_IMAGE, buttonColor(0));
    }

    @Test
    void retryShowsTheButtonsOnceTheServerAnswers() throws Exception {
        // A server is started on a free port and stopped at once, so the first request for login
        // methods finds nobody. Its port is kept so a later server can answer at the same URL.
        startServer(0);
        int port = server.getAddress().getPort();
        server.stop(0);
        startHost();
        waitUntil(() -> authenticationView.getCenter() instanceof VBox);
        VBox retryView = fx(() -> (VBox) authenticationView.getCenter());
        // The retry view's child 1 is expected to be the message label, and child 2 the retry
        // button that is fired below.
        assertEquals("Cannot load login methods right now.", fx(() -> ((Label) retryView.getChildren().get(1)).getText()));

        // The server is restarted on the same port before the retry, so the retry's request
        // succeeds.
        startServer(port, "PASSWORD");
        fx(() -> {
            ((Button) retryView.getChildren().get(2)).fire();
            return null;
        });
        // Success means the list pane is back as the center and holds the one PASSWORD button.
        waitUntil(() -> authenticationView.getCenter() == loginButtons && loginButtons.getChildren().size() == 1);
    }

    @Test
    void backArrowAbortsAndShowsTheHostView() throws Exception {
        signIn("PASSWORD");

        pressBackArrow();

        // Only aborted is expected here, with no finished after it.
        assertEquals(List.of("aborted Back button pressed"), told);
        assertSame(host, shownView());
    }

    @Test
    void authenticatedTellsTheOutcomeOfItsAction() throws Exception {
        signIn("PASSWORD");

        // Four answers produce five recorded entries. FAILURE gives failed and then finished,
        // DENIED gives aborted and then finished, and the last two answers add only one finished
        // between them.
        fx(() -> {
            authenticationView.authenticated("{\"action\":\"FAILURE\",\"message\":\"No email.\"}");
            authenticationView.authenticated("{\"action\":\"DENIED\"}");
            authenticationView.authenticated("{\"action\":\"SOMETHING\"}");
            authenticationView.authenticated("{\"user\":{}}");
            return null;
        });

        assertEquals(List.of("failed No email.", "finished", "aborted User cancelled the connect process.", "finished", "finished"), told);
        assertSame(host, shownView());
    }

    private Color buttonColor(int index) throws Exception {
        return fx(() -> {
            Node button = loginButtons.getChildren().get(index);
            // Reads pixel (0, 0), so each child of the list must be an ImageView with a loaded
            // image.
            return ((ImageView) button).getImage().getPixelReader().getColor(0, 0);
        });
    }
}
