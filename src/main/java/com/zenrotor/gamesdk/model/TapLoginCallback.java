/*
 * Holds a TapTap access token and profile. With no getters, its values leave the object through
 * reflection-based serialisation such as Gson's, which reads private fields directly.
 */
package com.zenrotor.gamesdk.model;

import com.taptap.sdk.AccessToken;
import com.taptap.sdk.Profile;

/** A TapTap authorisation, sent to the plugin as Gson JSON. */
public class TapLoginCallback {
    private AccessToken accessToken;
    private Profile profile;

    public void setAccessToken(AccessToken accessToken) {
        this.accessToken = accessToken;
    }

    public void setProfile(Profile profile) {
        this.profile = profile;
    }
}
