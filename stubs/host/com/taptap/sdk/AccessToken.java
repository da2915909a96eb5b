/*
 * Holds a token string and a client id.
 */
package com.taptap.sdk;

/** Stand-in for the TapTap login SDK's access token (a sign-in service, not rebuilt). */
public class AccessToken {
    public final String access_token;
    public final String client_id;

    public AccessToken(String accessToken, String clientId) {
        this.access_token = accessToken;
        this.client_id = clientId;
    }
}
