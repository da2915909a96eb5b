/*
 * All state is static: init stores the client id, each registerLoginCallback replaces the previous
 * callback, and authorize reports only to the current one.
 */
package com.taptap.sdk;

import android.content.Context;

import java.util.UUID;

/**
 * Stand-in for the TapTap login SDK (a sign-in service, not rebuilt): the members the SDK calls,
 * and authorize(), which plays a TapTap user consenting on this device.
 */
public class TapLoginHelper {
    private static String clientId;
    private static TapLoginResultCallback callback;
    private static Profile currentProfile;

    public interface TapLoginResultCallback {
        void onLoginSuccess(AccessToken currentToken);

        void onLoginError(AccountGlobalError error);

        void onLoginCancel();
    }

    public static void init(Context context, String clientId) {
        TapLoginHelper.clientId = clientId;
    }

    public static void registerLoginCallback(TapLoginResultCallback loginCallback) {
        callback = loginCallback;
    }

    public static Profile getCurrentProfile() {
        return currentProfile;
    }

    /** The user openId, named name, authorises the app: success with a new token, or an error before init. */
    public static void authorize(String openId, String name) {
        if (callback == null) {
            return;
        }
        if (clientId == null) {
            callback.onLoginError(new AccountGlobalError("TapLoginHelper is not initialised"));
            return;
        }
        currentProfile = new Profile(openId, name);
        callback.onLoginSuccess(new AccessToken(UUID.randomUUID().toString(), clientId));
    }
}
