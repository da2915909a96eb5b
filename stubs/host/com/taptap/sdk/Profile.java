/*
 * A user's openid and display name.
 */
package com.taptap.sdk;

/** Stand-in for the TapTap login SDK's user profile (a sign-in service, not rebuilt). */
public class Profile {
    public final String openid;
    public final String name;

    public Profile(String openid, String name) {
        this.openid = openid;
        this.name = name;
    }
}
