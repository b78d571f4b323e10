package com.gluonhq.cloudlink.client.user;

/**
 * Stand-in for the cloud client's callback, which the host program hands in: told how a sign-in
 * ended.
 */
public interface Authenticator {

    void connected(User user);

    void failed(String message);

    void aborted(String message);

    void finished();
}
