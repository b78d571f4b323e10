package com.gluonhq.charm.glisten.application;

import com.gluonhq.charm.glisten.control.AppBar;
import com.gluonhq.charm.glisten.mvc.View;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.Supplier;

import javafx.scene.Scene;
import javafx.scene.layout.BorderPane;
import javafx.stage.Stage;

/**
 * Stand-in for the maker's app shell: named views built once from their factories, an app bar on
 * top and a back stack, shown on one Stage.
 */
public class MobileApplicationManager {

    private static MobileApplicationManager instance;

    private final Map<String, Supplier<View>> factories = new HashMap<>();
    private final Map<String, View> views = new HashMap<>();
    private final Deque<View> backStack = new ArrayDeque<>();
    private final AppBar appBar = new AppBar();
    private final BorderPane root = new BorderPane();
    private View currentView;

    /**
     * The running shell, or null before start is called.
     */
    public static MobileApplicationManager getInstance() {
        return instance;
    }

    /**
     * Starts the shell on the stage and shows the first view under the given name. Must run on
     * the FX thread.
     */
    public static MobileApplicationManager start(Stage stage, String firstViewName, Supplier<View> firstView) {
        instance = new MobileApplicationManager();
        instance.root.setTop(instance.appBar);
        instance.addViewFactory(firstViewName, firstView);
        stage.setScene(new Scene(instance.root, 400, 600));
        instance.switchView(firstViewName, ViewStackPolicy.SKIP);
        stage.show();
        return instance;
    }

    public void addViewFactory(String viewName, Supplier<View> factory) {
        factories.put(viewName, factory);
    }

    public boolean isViewPresent(String viewName) {
        return factories.containsKey(viewName);
    }

    /**
     * Builds the view from its factory on first call and keeps it. Empty when no factory stands
     * under the name.
     */
    public Optional<View> retrieveView(String viewName) {
        View view = views.get(viewName);
        if (view == null && factories.containsKey(viewName)) {
            view = factories.get(viewName).get();
            views.put(viewName, view);
        }
        return Optional.ofNullable(view);
    }

    public void switchView(String viewName, ViewStackPolicy viewStackPolicy) {
        retrieveView(viewName).ifPresent(view -> {
            if (viewStackPolicy == ViewStackPolicy.USE && currentView != null) {
                backStack.push(currentView);
            }
            show(view);
        });
    }

    public void switchToPreviousView() {
        if (!backStack.isEmpty()) {
            show(backStack.pop());
        }
    }

    public AppBar getAppBar() {
        return appBar;
    }

    /**
     * Resets the app bar, but never its progress value, which a view may have bound. The new
     * view fills the bar in its updateAppBar once it is showing.
     */
    private void show(View view) {
        if (currentView != null) {
            currentView.showingProperty().set(false);
        }
        currentView = view;
        appBar.setNavIcon(null);
        appBar.setTitleText("");
        appBar.setProgressBarVisible(false);
        root.setCenter(view);
        view.showingProperty().set(true);
    }
}
