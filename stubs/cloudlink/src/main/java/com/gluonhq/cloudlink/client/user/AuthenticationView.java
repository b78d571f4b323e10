package com.gluonhq.cloudlink.client.user;

/**
 * Stand-in for the cloud client's sign-in view type.
 */
public interface AuthenticationView {

    void authenticate(Authenticator authenticator);

    void setAuthenticationProvider(AuthenticationProvider authenticationProvider);
}
