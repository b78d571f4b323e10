package com.gluonhq.connect;

/**
 * Stand-in for the cloud client's states of a request.
 */
public enum ConnectState {
    READY, RUNNING, SUCCEEDED, FAILED
}
