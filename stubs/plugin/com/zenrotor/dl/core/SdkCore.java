package com.zenrotor.dl.core;

import android.app.Activity;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zenrotor.gamesdk.inner.InnerSdkManager;
import com.zenrotor.gamesdk.model.CustomPayParam;
import com.zenrotor.gamesdk.model.LogincallBack;
import com.zenrotor.gamesdk.model.RoleInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Stand-in for the SDK's plugin core (the maker's login, pay, float and user-centre code and its
 * server, not rebuilt). Built into assets huosdkv8/zenrotor.apk and testplugin-debug.apk, never on
 * the host's class path. It answers each call from its input through InnerSdkManager's callbacks;
 * accounts live in memory. Pay answers unpaid unless a test sets paid.
 */
public class SdkCore {
    /** No pricing activity runs here, so payments carry the full rate. */
    private static final float NO_ACTIVITY_RATE = 1f;
    /** Set only by a test's own call: then pay answers paid. */
    public static boolean paid;
    /** The calls that have no answer, with what they were given, so a caller can see they arrived. */
    public final List<String> calls = new ArrayList<>();
    private final Activity activity;
    private String account;
    private String lastAccount;
    private int guests;

    public SdkCore(Activity activity) {
        this.activity = activity;
    }

    private static InnerSdkManager sdk() {
        return InnerSdkManager.getInstance();
    }

    public void startUp() {
        sdk().onInitSuccess("0", "init success: " + activity.getPackageName());
    }

    /** Quick login takes the last account back; the full login page here registers a guest. */
    public void showLogin(Activity activity, boolean quick) {
        if (!quick) {
            login("guest" + (++guests));
        } else if (lastAccount != null) {
            login(lastAccount);
        } else {
            sdk().loginError(1001, "no account for quick login");
        }
    }

    public void loginTap(String json) {
        JsonObject profile = JsonParser.parseString(json).getAsJsonObject().getAsJsonObject("profile");
        if (profile == null || !profile.has("openid")) {
            sdk().loginError(1002, "TapTap profile missing");
        } else {
            login("tap_" + profile.get("openid").getAsString());
        }
    }

    public void loginThird(String json) {
        JsonObject third = JsonParser.parseString(json).getAsJsonObject();
        login("third" + third.get("type").getAsInt() + "_" + third.get("openid").getAsString());
    }

    private void login(String memId) {
        account = lastAccount = memId;
        LogincallBack callBack = new LogincallBack();
        callBack.mem_id = memId;
        callBack.user_token = UUID.randomUUID().toString();
        sdk().loginSuccess(callBack);
    }

    public void logout() {
        if (account == null) {
            sdk().logoutError(1, "1003", "not logged in");
        } else {
            account = null;
            sdk().logoutSuccess(1, "200", "logout success");
        }
    }

    public void switchAccount() {
        account = null;
        sdk().logoutSuccess(2, "200", "switch account");
        showLogin(activity, false);
    }

    public void setRole(String json) {
        RoleInfo role = new Gson().fromJson(json, RoleInfo.class);
        if (role.role_id == null || role.role_id.isEmpty()) {
            sdk().submitFail("role_id is missing");
        } else {
            calls.add("setRole " + role.role_id + " " + role.role_name);
            sdk().submitSuccess();
        }
    }

    public void showPay(Activity activity, String json) {
        CustomPayParam param = new Gson().fromJson(json, CustomPayParam.class);
        if (account == null) {
            sdk().paymentError(1004, "not logged in", NO_ACTIVITY_RATE);
        } else if (paid) {
            sdk().paymentSuccess("paid " + param.cp_order_id + " " + param.product_price, NO_ACTIVITY_RATE);
        } else {
            sdk().paymentError(1005, "unpaid " + param.cp_order_id + " " + param.product_price, NO_ACTIVITY_RATE);
        }
    }

    public void setFloatInitXY(int x, int y) {
        calls.add("setFloatInitXY " + x + "," + y);
    }

    public void showFloatView() {
        calls.add("showFloatView");
    }

    public void removeFloatView() {
        calls.add("removeFloatView");
    }

    public void setScreenOrientation(int orientation) {
        calls.add("setScreenOrientation " + orientation);
    }

    public void openUcenter() {
        calls.add("openUcenter " + account);
    }

    public void exitGame() {
        calls.add("exitGame");
    }

    public void recycle() {
        calls.add("recycle");
    }
}
