/*
 * Gives the sign-in tests a shared JavaFX setup: one Stage for the whole run, a sign-in server per
 * test, and a host view with the sign-in view wired as the example does. startServer points the
 * signin.server.url property at the server. startHost restarts the shell and hands in an
 * Authenticator that records every callback in told. fx and waitUntil let the JUnit thread run
 * code on the FX thread and poll it for results.
 */
package com.gluonhq.impl.charm.glisten.connect.view;

import com.gluonhq.charm.glisten.application.MobileApplicationManager;
import com.gluonhq.charm.glisten.mvc.View;
import com.gluonhq.cloudlink.client.user.AuthenticationProvider;
import com.gluonhq.cloudlink.client.user.Authenticator;
import com.gluonhq.cloudlink.client.user.User;
import com.sun.net.httpserver.HttpServer;

import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javafx.application.Platform;
import javafx.scene.control.Button;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.FlowPane;
import javafx.stage.Stage;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;

import stubs.server.SignInServer;

import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Joins the views as the example does: the shell on a Stage with a host view, a provider and an
 * authenticator that records what it is told, against the stand-in sign-in server.
 */
abstract class SignInTestBase {

    /**
     * The stage is static because the FX toolkit and its Stage are created once per run and shared
     * by every test class.
     */
    private static Stage stage;

    /**
     * The list is thread-safe because callbacks add to it on the FX thread while the test thread
     * reads it.
     */
    final List<String> told = new CopyOnWriteArrayList<>();
    /**
     * The same host View is kept across a test, so assertSame can tell when the shell has returned
     * to it.
     */
    final View host = new View();
    HttpServer server;
    GlistenAuthenticationView authenticationView;
    FlowPane loginButtons;

    @BeforeAll
    static void startFx() throws Exception {
        // Platform.startup throws if the toolkit is already running, so this guard keeps it to one
        // call even though every subclass runs this method.
        if (stage == null) {
            Platform.startup(() -> { });
            stage = fx(Stage::new);
        }
    }

    @AfterEach
    void stopServer() {
        // This stops whichever server the test started last. The retry test replaces the field, so
        // only the second server is stopped here.
        server.stop(0);
    }

    void startServer(int port, String... loginMethods) throws Exception {
        // Port 0 asks for a free port, and the actual port is then read back into the URL
        // property.
        server = SignInServer.start(port, Path.of("stubs/server/media"), List.of(loginMethods));
        System.setProperty("signin.server.url", "http://localhost:" + server.getAddress().getPort());
    }

    /**
     * Starts the server with the login methods and shows the sign-in list with its buttons.
     */
    void signIn(String... loginMethods) throws Exception {
        startServer(0, loginMethods);
        startHost();
        // The wait ends once the list shows at least one button, meaning the login methods were
        // loaded.
        waitUntil(() -> !loginButtons.getChildren().isEmpty());
    }

    void startHost() throws Exception {
        fx(() -> {
            // Each test starts a fresh shell on the shared stage, with the host as its first view.
            MobileApplicationManager.start(stage, "host", () -> host);
            authenticationView = new GlistenAuthenticationView();
            // The list pane is read before the provider is set, so the test expects it to be the
            // view's first center.
            loginButtons = (FlowPane) authenticationView.getCenter();
            authenticationView.setAuthenticationProvider(new AuthenticationProvider());
            authenticationView.authenticate(new Authenticator() {
                @Override
                public void connected(User user) {
                    told.add("connected " + user.getName() + " " + user.getEmail());
                }

                @Override
                public void failed(String message) {
                    told.add("failed " + message);
                }

                @Override
                public void aborted(String message) {
                    told.add("aborted " + message);
                }

                @Override
                public void finished() {
                    told.add("finished");
                }
            });
            return null;
        });
    }

    void clickLoginButton(int index) throws Exception {
        fx(() -> {
            // The click handler is called directly with a null event, so a handler that reads its
            // event would fail.
            loginButtons.getChildren().get(index).getOnMouseClicked().handle(null);
            return null;
        });
    }

    void pressBackArrow() throws Exception {
        fx(() -> {
            ((Button) MobileApplicationManager.getInstance().getAppBar().getLeft()).fire();
            return null;
        });
    }

    View shownView() throws Exception {
        // The shown view is the center of the shell's BorderPane root.
        return fx(() -> (View) ((BorderPane) stage.getScene().getRoot()).getCenter());
    }

    static <T> T fx(Callable<T> action) throws Exception {
        // The action runs on the FX thread, and the caller waits for it. A failure comes back from
        // get wrapped in an ExecutionException, and a wait longer than 10 seconds throws a
        // TimeoutException.
        FutureTask<T> task = new FutureTask<>(action);
        Platform.runLater(task);
        return task.get(10, TimeUnit.SECONDS);
    }

    static void waitUntil(BooleanSupplier condition) throws Exception {
        // The condition is checked on the FX thread every 50 ms, and the test fails once 15
        // seconds have passed.
        long end = System.currentTimeMillis() + 15_000;
        while (!fx(condition::getAsBoolean)) {
            assertTrue(System.currentTimeMillis() < end, "timed out");
            Thread.sleep(50);
        }
    }
}
