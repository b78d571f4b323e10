package com.gluonhq.charm.glisten.application;

/**
 * Stand-in for the app shell's policy: USE keeps the current view on the back stack, SKIP does
 * not.
 */
public enum ViewStackPolicy {
    USE, SKIP
}
