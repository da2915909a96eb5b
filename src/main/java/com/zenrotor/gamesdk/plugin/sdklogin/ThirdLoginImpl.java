/*
 * Keeps the set of third-party login types switched on by initThirdType. loginByThird rejects any
 * other type with ERROR_TYPE_OFF and otherwise asks ThirdSignIn to authorise. A successful
 * authorisation goes as JSON to ZenroTorCore.loginThird, and a failed one reports ERROR_SIGN_IN
 * through InnerSdkManager.loginError. Before initThirdType runs, the set is empty and every type
 * is rejected.
 */
package com.zenrotor.gamesdk.plugin.sdklogin;

import android.app.Activity;

import com.google.gson.JsonObject;
import com.zenrotor.gamesdk.inner.InnerSdkManager;
import com.zenrotor.gamesdk.inner.ZenroTorCore;
import com.zenrotor.stubs.thirdlogin.ThirdSignIn;

import java.util.HashSet;
import java.util.Set;

/** Login through a third party's sign-in: its authorisation goes to the plugin to log the account in. */
public class ThirdLoginImpl {
    public static final int ERROR_TYPE_OFF = 2001;
    public static final int ERROR_SIGN_IN = 2002;
    private final Set<Integer> enabledTypes = new HashSet<>();

    public void initShareSdk(Activity activity) {
        ThirdSignIn.init(activity.getApplicationContext());
    }

    /** Turns on the third types listed, as in "1,2"; the others are off. */
    public void initThirdType(String thirdType) {
        // Cleared first, so each call replaces the set. For example, "1, ,3" gives {1, 3}; a
        // non-number throws NumberFormatException, and null throws NullPointerException.
        enabledTypes.clear();
        for (String type : thirdType.split(",")) {
            if (!type.trim().isEmpty()) {
                enabledTypes.add(Integer.parseInt(type.trim()));
            }
        }
    }

    public void loginByThird(int type) {
        if (!enabledTypes.contains(type)) {
            InnerSdkManager.getInstance().loginError(ERROR_TYPE_OFF, "third login type " + type + " is off");
            return;
        }
        ThirdSignIn.authorize(type, new ThirdSignIn.Callback() {
            @Override
            public void onSuccess(String openId, String token) {
                // Sent as, for example, {"type":1,"openid":...,"token":...}.
                JsonObject json = new JsonObject();
                json.addProperty("type", type);
                json.addProperty("openid", openId);
                json.addProperty("token", token);
                ZenroTorCore.getInstance().loginThird(json.toString());
            }

            @Override
            public void onError(String msg) {
                InnerSdkManager.getInstance().loginError(ERROR_SIGN_IN, msg);
            }
        });
    }
}
