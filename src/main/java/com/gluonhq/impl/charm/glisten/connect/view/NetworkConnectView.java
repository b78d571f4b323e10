/*
 * Runs a browser-based sign-in in an embedded WebView. When shown, it loads the method's connect
 * URL and binds the shared app bar's progress to the load. Once the browser's location starts with
 * the method's callback URL, the next loaded document's body text, if it looks like a JSON object,
 * goes to GlistenAuthenticationView.authenticated. The readyToReadUser flag links the location
 * listener to the document listener and is reset each time the view is shown.
 */
package com.gluonhq.impl.charm.glisten.connect.view;

import com.gluonhq.charm.glisten.application.MobileApplicationManager;
import com.gluonhq.charm.glisten.application.ViewStackPolicy;
import com.gluonhq.charm.glisten.control.AppBar;
import com.gluonhq.charm.glisten.mvc.View;
import com.gluonhq.charm.glisten.visual.MaterialDesignIcon;
import com.gluonhq.cloudlink.client.user.LoginMethod;

import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.concurrent.Worker;
import javafx.scene.web.WebEngine;
import javafx.scene.web.WebView;

public class NetworkConnectView extends View {

    private static final Logger LOGGER = Logger.getLogger(NetworkConnectView.class.getName());

    private boolean readyToReadUser = false;

    public NetworkConnectView(GlistenAuthenticationView view, LoginMethod loginMethod) {
        super(new WebView());

        // The WebView passed to the super constructor becomes the center, so this cast holds.
        WebView webView = (WebView) getCenter();
        WebEngine engine = webView.getEngine();

        engine.locationProperty().addListener((observable, oldValue, newValue) -> {
            LOGGER.log(Level.INFO, "retrieved location {0}", newValue);
            // A prefix match, so callback URLs carrying query parameters still count.
            if (newValue != null && newValue.startsWith(loginMethod.getCallbackUrl())) {
                readyToReadUser = true;
            }
        });
        engine.documentProperty().addListener((observable, oldValue, newValue) -> {
            if (newValue != null && readyToReadUser) {
                // Text of the first body element; a page whose body is just {"action":"DENIED"}
                // yields exactly that string.
                String content = newValue.getElementsByTagName("body").item(0).getTextContent();

                // Check if content is somehow JSON readable
                if (content.startsWith("{") && content.endsWith("}")) {
                    view.authenticated(content);
                }
            }
        });
        showingProperty().addListener((observable, oldValue, newValue) -> {
            if (newValue) {
                readyToReadUser = false;
                // Bound while showing only: the app bar is shared, and other views set its
                // progress.
                getApplication().getAppBar().progressProperty().bind(engine.getLoadWorker().progressProperty());
                engine.load(loginMethod.getConnectUrl());
            }
        });

        AppBar appBar = getApplication().getAppBar();
        // On any terminal load state the progress bar is hidden and unbound, so other views can
        // drive the shared app bar's progress again.
        engine.getLoadWorker().stateProperty().addListener((observable, oldValue, newValue) -> {
            if (newValue == Worker.State.SUCCEEDED ||
                    newValue == Worker.State.FAILED ||
                    newValue == Worker.State.CANCELLED) {
                appBar.setProgressBarVisible(false);
                appBar.progressProperty().unbind();
            }
        });
    }

    @Override
    protected void updateAppBar(AppBar appBar) {
        // Going back returns to the list of login methods rather than to whatever view came
        // before.
        appBar.setNavIcon(MaterialDesignIcon.ARROW_BACK.button(event -> MobileApplicationManager.getInstance().switchView(GlistenAuthenticationView.AUTHENTICATION_VIEW, ViewStackPolicy.SKIP)));
        appBar.setTitleText("Sign In");
        // Made visible here and hidden again by the load-state listener once the page finishes
        // loading.
        appBar.setProgressBarVisible(true);
    }
}
