/*
 * Shows a sign-in screen that lists, as clickable images, the login methods an
 * AuthenticationProvider reports, and passes the outcome to an Authenticator.
 * setAuthenticationProvider starts an asynchronous fetch. On success, each method gets its own
 * view factory and a button in the flow pane. On failure, a retry panel replaces the buttons.
 * authenticate stores the authenticator and shows this instance as a registered view.
 * authenticated, which receives a JSON body (NetworkConnectView sends one), maps its action to
 * connected, failed or aborted, then returns to the previous view and calls finished.
 */
package com.gluonhq.impl.charm.glisten.connect.view;

import com.gluonhq.charm.glisten.application.MobileApplicationManager;
import com.gluonhq.charm.glisten.application.ViewStackPolicy;
import com.gluonhq.charm.glisten.control.AppBar;
import com.gluonhq.charm.glisten.mvc.View;
import com.gluonhq.charm.glisten.visual.MaterialDesignIcon;
import com.gluonhq.cloudlink.client.media.MediaClient;
import com.gluonhq.cloudlink.client.user.AuthenticationProvider;
import com.gluonhq.cloudlink.client.user.AuthenticationView;
import com.gluonhq.cloudlink.client.user.Authenticator;
import com.gluonhq.cloudlink.client.user.LoginMethod;
import com.gluonhq.cloudlink.client.user.User;
import com.gluonhq.cloudlink.client.user.UserUtil;
import com.gluonhq.connect.ConnectState;
import com.gluonhq.connect.GluonObservableList;

import java.io.IOException;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.VBox;

import javax.json.Json;
import javax.json.JsonObject;
import javax.json.JsonReader;
import javax.json.JsonReaderFactory;

public class GlistenAuthenticationView extends View implements AuthenticationView {

    private static final Logger LOG = Logger.getLogger(GlistenAuthenticationView.class.getName());

    /**
     * View name under which this same instance is registered; NetworkConnectView also switches
     * back to it by this name.
     */
    public static final String AUTHENTICATION_VIEW = "charm/glisten.authentication";

    /**
     * Created lazily in getImage, and only when a CUSTOM method carries an "image" property.
     */
    private MediaClient mediaClient;

    /**
     * Images already resolved per login method, so later lookups reuse them instead of reloading
     * the resource or media.
     */
    private final Map<LoginMethod, Image> imageCache = new HashMap<>();

    /**
     * Set by authenticate and read by the back button and by authenticated, which calls it without
     * a null check, so authenticate must run before authenticated.
     */
    private Authenticator authenticator;

    /**
     * One ImageView per login method; it is the center except while a failed fetch shows the retry
     * panel.
     */
    private final FlowPane loginButtons;

    public GlistenAuthenticationView() {
        loginButtons = new FlowPane();
        loginButtons.setAlignment(Pos.CENTER);
        loginButtons.setHgap(15);
        loginButtons.setVgap(15);
        loginButtons.getStyleClass().add("login-buttons");

        setCenter(loginButtons);
        getStyleClass().add("glisten-authentication-view");
    }

    /**
     * Without a MobileApplicationManager instance nothing happens, not even storing the
     * authenticator. The factory returns this instance rather than a new view, so repeated calls
     * reuse the buttons already built.
     */
    @Override
    public void authenticate(Authenticator authenticator) {
        if (MobileApplicationManager.getInstance() != null) {
            this.authenticator = authenticator;

            // Registering only once keeps an existing factory for this name from being added
            // again.
            if (!MobileApplicationManager.getInstance().isViewPresent(AUTHENTICATION_VIEW)) {
                MobileApplicationManager.getInstance().addViewFactory(AUTHENTICATION_VIEW, () -> this);
            }
            MobileApplicationManager.getInstance().switchView(AUTHENTICATION_VIEW, ViewStackPolicy.USE);
        }
    }

    /**
     * Buttons appear only later, when the provider's list reaches SUCCEEDED.
     */
    @Override
    public void setAuthenticationProvider(AuthenticationProvider authenticationProvider) {
        fetchLoginMethods(authenticationProvider);
    }

    /**
     * Going back reports an abort first, so the authenticator is not left waiting for a result
     * that never comes.
     */
    @Override
    protected void updateAppBar(AppBar appBar) {
        appBar.setNavIcon(MaterialDesignIcon.ARROW_BACK.button(event -> {
            if (authenticator != null) {
                authenticator.aborted("Back button pressed");
            }
            MobileApplicationManager.getInstance().switchToPreviousView();
        }));
        appBar.setTitleText("Sign In");
    }

    /**
     * CUSTOM shares the password icon; any other type yields null, which getImage treats as having
     * no bundled image.
     */
    private String getImageName(LoginMethod.Type loginType) {
        switch (loginType) {
            case FACEBOOK:
                return "facebook.png";
            case GITHUB:
                return "github.png";
            case GOOGLE_PLUS:
                return "googleplus.png";
            case TWITTER:
                return "twitter.png";
            case PASSWORD:
                return "password.png";
            case CUSTOM:
                return "password.png";
            default:
                return null;
        }
    }

    /**
     * For a CUSTOM method with an "image" property, the image loads through MediaClient. If that
     * property is absent, or loading throws IOException, nothing is cached and the bundled
     * password.png is used instead. Other types load their bundled resource, or return null
     * uncached when getImageName has no name.
     */
    private Image getImage(LoginMethod loginMethod) {
        Image image = imageCache.get(loginMethod);
        if (image == null) {
            if (loginMethod.getType() == LoginMethod.Type.CUSTOM) {
                Optional<String> media = loginMethod.getProperty("image");
                if (media.isPresent()) {
                    if (mediaClient == null) {
                        mediaClient = new MediaClient();
                    }
                    try {
                        image = mediaClient.loadImage(media.get());
                        imageCache.put(loginMethod, image);
                    } catch (IOException e) {
                        LOG.log(Level.WARNING, "Failed to load Media Image, falling back to basic image.");
                    }
                }
                // Checks the cache rather than image, because a failed media load leaves nothing
                // cached for this method.
                if (! imageCache.containsKey(loginMethod)) {
                    image = new Image(GlistenAuthenticationView.class.getResourceAsStream(getImageName(loginMethod.getType())));
                    imageCache.put(loginMethod, image);
                }
            } else {
                String imageName = getImageName(loginMethod.getType());
                if (imageName != null) {
                    image = new Image(GlistenAuthenticationView.class.getResourceAsStream(imageName));
                    imageCache.put(loginMethod, image);
                }
            }
        }
        return image;
    }

    /**
     * The view name is built per type; for example, GITHUB gives "charm/glisten.connect_GITHUB".
     * PASSWORD and CUSTOM get a PasswordView and every other type gets a browser-based
     * NetworkConnectView. The retrieveView check stops a factory and button from being added twice
     * for a name.
     */
    private void addLoginMethod(LoginMethod loginMethod) {
        if (MobileApplicationManager.getInstance() != null) {
            final String viewName = "charm/glisten.connect_" + loginMethod.getType().name();
            if (!MobileApplicationManager.getInstance().retrieveView(viewName).isPresent()) {
                if (loginMethod.getType().equals(LoginMethod.Type.PASSWORD) ||
                        loginMethod.getType().equals(LoginMethod.Type.CUSTOM)) {
                    MobileApplicationManager.getInstance().addViewFactory(viewName, () -> new PasswordView(this, loginMethod));
                } else {
                    MobileApplicationManager.getInstance().addViewFactory(viewName, () -> new NetworkConnectView(this, loginMethod));
                }

                ImageView button = new ImageView(getImage(loginMethod));
                button.setPickOnBounds(true);
                button.setPreserveRatio(true);
                button.setSmooth(true);
                // Lets the login method be read back from the button node.
                button.setUserData(loginMethod);
                // The view is created by its factory on first switch, not here.
                button.setOnMouseClicked(event -> MobileApplicationManager.getInstance().switchView(viewName, ViewStackPolicy.SKIP));
                loginButtons.getChildren().add(button);
            }
        }
    }

    /**
     * Each call requests a fresh list and attaches a new listener to it. On FAILED the listener
     * removes itself, so a retry's new list is the only one still driving the screen.
     */
    private void fetchLoginMethods(AuthenticationProvider authenticationProvider) {
        final GluonObservableList<? extends LoginMethod> observable = authenticationProvider.retrieveLoginMethods();

        observable.stateProperty().addListener(new ChangeListener<ConnectState>() {
            @Override
            public void changed(ObservableValue<? extends ConnectState> observableValue, ConnectState oldState, ConnectState newState) {
                switch (newState) {
                    case SUCCEEDED:
                        for (LoginMethod loginMethod : observable) {
                            addLoginMethod(loginMethod);
                        }
                        // Restores the button pane in case an earlier failure left the retry panel
                        // in the center.
                        setCenter(loginButtons);
                        break;
                    case FAILED:
                        observable.stateProperty().removeListener(this);
                        setCenter(loadRetryView(authenticationProvider));
                        break;
                }
            }
        });
    }

    /**
     * Retry calls fetchLoginMethods again, which requests a new list rather than reusing the
     * failed one.
     */
    private VBox loadRetryView(AuthenticationProvider authenticationProvider) {
        Button retry = new Button("Retry");
        retry.setOnAction(event -> fetchLoginMethods(authenticationProvider));
        Node graphic = MaterialDesignIcon.WARNING.graphic();
        graphic.getStyleClass().add("graphic");
        Label message = new Label("Cannot load login methods right now.");
        message.getStyleClass().add("message");
        VBox vBox = new VBox(10, graphic, message, retry);
        vBox.setAlignment(Pos.CENTER);
        vBox.getStyleClass().add("retry-view");
        return vBox;
    }

    /**
     * Expects an object such as {"action":"FAILURE","message":"..."}. Content without an "action"
     * key is ignored entirely: no navigation and no finished call. CONNECT with a user that
     * UserUtil cannot build, or an unknown action, still navigates back and calls finished.
     */
    void authenticated(String content) {
        // A null configuration gives a factory with default reader settings.
        JsonReaderFactory jsonReaderFactory = Json.createReaderFactory(null);

        try (JsonReader reader = jsonReaderFactory.createReader(new StringReader(content))) {
            JsonObject jsonResponse = reader.readObject();
            if (jsonResponse.containsKey("action")) {
                String action = jsonResponse.getString("action");
                switch (action) {
                    case "CONNECT":
                        User user = UserUtil.fromJson(jsonResponse.getJsonObject("user"));
                        if (user != null) {
                            authenticator.connected(user);
                        }
                        break;
                    case "FAILURE":
                        authenticator.failed(jsonResponse.getString("message"));
                        break;
                    case "DENIED":
                        authenticator.aborted("User cancelled the connect process.");
                        break;
                    default:
                        break;
                }

                // Runs for every action, including unrecognized ones, so finished is always the
                // last call once an action is present.
                if (MobileApplicationManager.getInstance() != null) {
                    MobileApplicationManager.getInstance().switchToPreviousView();
                }
                authenticator.finished();
            }
        }
    }
}
