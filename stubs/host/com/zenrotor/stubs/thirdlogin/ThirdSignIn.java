package com.zenrotor.stubs.thirdlogin;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the third-party sign-in behind ThirdLoginImpl (a sign-in service, not rebuilt).
 * signIn() plays a user signed in to a platform's app on this device; authorize() grants that
 * account with a new token, and refuses when no one is signed in there or before init.
 */
public class ThirdSignIn {
    private static final Map<Integer, String> signedIn = new HashMap<>();
    private static Context context;

    public interface Callback {
        void onSuccess(String openId, String token);

        void onError(String msg);
    }

    public static void init(Context appContext) {
        context = appContext;
    }

    public static void signIn(int platform, String openId) {
        signedIn.put(platform, openId);
    }

    public static void authorize(int platform, Callback callback) {
        String openId = signedIn.get(platform);
        if (context == null || openId == null) {
            callback.onError("sign-in refused for platform " + platform);
        } else {
            callback.onSuccess(openId, UUID.randomUUID().toString());
        }
    }
}
