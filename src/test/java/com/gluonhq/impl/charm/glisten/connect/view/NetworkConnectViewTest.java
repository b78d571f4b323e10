/*
 * Walks a web login from start to finish. The test clicks the GITHUB button, waits for its page to
 * load, backs out to the list and clicks again. It then fills and submits the page's form through
 * the WebEngine and expects connected and finished, with the host view shown again.
 */
package com.gluonhq.impl.charm.glisten.connect.view;

import java.util.List;

import javafx.concurrent.Worker;
import javafx.scene.web.WebEngine;
import javafx.scene.web.WebView;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

class NetworkConnectViewTest extends SignInTestBase {

    @Test
    void webSignInConnects() throws Exception {
        signIn("GITHUB");
        clickLoginButton(0);
        // The engine is taken from the first web view. The second wait below only passes if the
        // same web view is shown again after going back.
        WebEngine engine = ((WebView) shownView().getCenter()).getEngine();
        waitUntil(() -> engine.getLoadWorker().getState() == Worker.State.SUCCEEDED);

        pressBackArrow();
        assertSame(authenticationView, shownView());
        clickLoginButton(0);
        waitUntil(() -> engine.getLoadWorker().getState() == Worker.State.SUCCEEDED);
        // The script fills the name and email fields and clicks the allow control. The test
        // expects the server's answer to reach connected with those values.
        fx(() -> engine.executeScript("document.querySelector('[name=name]').value = 'Ada';"
                + "document.querySelector('[name=email]').value = 'ada@example.org';"
                + "document.querySelector('[value=allow]').click();"));

        waitUntil(() -> told.contains("finished"));
        assertEquals(List.of("connected Ada ada@example.org", "finished"), told);
        assertSame(host, shownView());
    }
}
