/*
 * Drives the login and sign-up forms that clicking a password-type button shows in a StackPane.
 * Helpers fill text fields, fire buttons by their label and read each form's error label, all on
 * the FX thread. Tests cover a successful sign-up, a successful login, and the error lines for bad
 * input, error statuses and an unreachable server.
 */
package com.gluonhq.impl.charm.glisten.connect.view;

import com.gluonhq.connect.provider.RestDataSource;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.List;
import java.util.Map;

import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.ButtonBase;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.layout.StackPane;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

class PasswordViewTest extends SignInTestBase {

    /**
     * These are the StackPane's children. Index 0 is the login form and index 1 the sign-up form,
     * as the press calls show.
     */
    private List<Node> forms;

    @Test
    void signUpConnects() throws Exception {
        // A web type offered twice has its view built with the list; it must leave the app bar's
        // progress free. The forms must be laid out wide enough to use.
        openForms("PASSWORD", "GITHUB", "GITHUB");
        // The "sign up?" link on the login form is expected to swap which of the two forms is
        // visible.
        press(0, "sign up?");
        assertTrue(fx(() -> forms.get(1).isVisible() && !forms.get(0).isVisible()));
        assertTrue(fx(() -> {
            // CSS and layout are applied first, so the text field's bounds are real before its
            // width is compared with 100.
            forms.get(1).getScene().getRoot().applyCss();
            forms.get(1).getScene().getRoot().layout();
            return forms.get(1).lookup(".text-field").getLayoutBounds().getWidth() > 100;
        }));

        fill(1, "Ada", "ada@example.org", "secret");
        press(1, "Sign Up");

        assertConnected();
    }

    @Test
    void loginConnects() throws Exception {
        openForms("CUSTOM");
        // Ada is signed up with a direct request, so the login form below has an account to log in
        // to.
        new RestDataSource("POST", System.getProperty("signin.server.url") + "/signup",
                Map.of("name", "Ada", "email", "ada@example.org", "password", "secret")).send();
        // A CUSTOM method is expected to give only a login form, with no sign-up form.
        assertEquals(1, forms.size());

        fill(0, "ada@example.org", "secret");
        press(0, "Login");

        assertConnected();
    }

    @Test
    void formsShowWhatWentWrong() throws Exception {
        openForms("PASSWORD");
        // A wrong password on login and an empty email on sign-up each expect their own message.
        fill(0, "ada@example.org", "wrong");
        fill(1, "Ada", "", "secret");
        assertEquals(List.of("Wrong email or password.", "Email and password are required."), submitBoth());

        // Another server answers 400 without a message to login and 503 to sign-up.
        HttpServer answers = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        answers.createContext("/", exchange -> {
            // Any path other than /login gets 503. The declared length 2 matches the "{}" body
            // written next.
            exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/login") ? 400 : 503, 2);
            exchange.getResponseBody().write("{}".getBytes());
            exchange.close();
        });
        answers.start();
        // The login and sign-up URLs are built from this property each time, so the next submits
        // go to this server instead.
        System.setProperty("signin.server.url", "http://localhost:" + answers.getAddress().getPort());
        List<String> errors = submitBoth();
        assertEquals("Failed to login.", errors.get(0));
        // The sign-up error is only checked to end with the status line, so any text before it may
        // vary.
        assertTrue(errors.get(1).endsWith("\n503 Service Unavailable"), errors.get(1));

        answers.stop(0);
        // With no server listening, no answer comes, and both forms are expected to show their
        // generic messages.
        assertEquals(List.of("Failed to login.", "Failed to sign up."), submitBoth());
        // None of the failures may reach the Authenticator.
        assertEquals(List.of(), told);
    }

    private void openForms(String... loginMethods) throws Exception {
        signIn(loginMethods);
        clickLoginButton(0);
        forms = ((StackPane) shownView().getCenter()).getChildren();
    }

    private void assertConnected() throws Exception {
        waitUntil(() -> told.contains("finished"));
        assertEquals(List.of("connected Ada ada@example.org", "finished"), told);
        assertSame(host, shownView());
    }

    /**
     * Presses Login and Sign Up and returns both forms' error lines once both are filled.
     */
    private List<String> submitBoth() throws Exception {
        fx(() -> {
            // Both error labels are cleared first, so the wait below sees only text produced by
            // this submit.
            error(0).setText("");
            error(1).setText("");
            return null;
        });
        press(0, "Login");
        press(1, "Sign Up");
        // The submit blocks until both forms have shown an error, which can take a moment after
        // the button is pressed.
        waitUntil(() -> !error(0).getText().isEmpty() && !error(1).getText().isEmpty());
        return fx(() -> List.of(error(0).getText(), error(1).getText()));
    }

    private void fill(int form, String... values) throws Exception {
        fx(() -> {
            // Fields are filled in the order lookupAll gives them. With fewer values than fields,
            // the remaining fields keep their text.
            List<Node> fields = List.copyOf(forms.get(form).lookupAll(".text-field"));
            for (int i = 0; i < values.length; i++) {
                ((TextField) fields.get(i)).setText(values[i]);
            }
            return null;
        });
    }

    /**
     * Only direct children are searched, and the text must match exactly. A missing button throws,
     * which fails the test.
     */
    private void press(int form, String text) throws Exception {
        fx(() -> {
            ((ButtonBase) ((Parent) forms.get(form)).getChildrenUnmodifiable().stream()
                    .filter(node -> node instanceof ButtonBase && ((ButtonBase) node).getText().equals(text))
                    .findFirst().orElseThrow()).fire();
            return null;
        });
    }

    private Label error(int form) {
        // The error label is found by the colour in its inline style, so a form without such a
        // child throws.
        return (Label) ((Parent) forms.get(form)).getChildrenUnmodifiable().stream()
                .filter(node -> node.getStyle().contains("#ff253b")).findFirst().orElseThrow();
    }
}
