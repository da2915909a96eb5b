/*
 * A builder gathers permissions, a FullCallback, an optional theme hook and a hint; request
 * answers at once when everything is already granted. Otherwise it parks itself in the static
 * current and starts PermissionActivity. That Activity takes and clears the slot, asks the system,
 * sorts the answers and calls back after finishing. The slot holds one request, so a second
 * request before the Activity starts replaces the first.
 */
package com.zenrotor.gamesdk.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.zenrotor.gamesdk.inner.InnerSdkManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Asks for permission groups at run time and sorts the answer for a FullCallback. */
public class PermissionUtils {
    /**
     * The hand-off between request and PermissionActivity. It is cleared in onCreate, so a
     * recreated Activity finds null and finishes.
     */
    private static PermissionUtils current;

    private final List<String> permissions = new ArrayList<>();
    private FullCallback callback;
    private ThemeCallback themeCallback;
    private String hint;

    public interface FullCallback {
        void onGranted(List<String> permissionsGranted);

        void onDenied(List<String> permissionsDeniedForever, List<String> permissionsDenied);
    }

    public interface ThemeCallback {
        void onActivityCreate(Activity activity);
    }

    private PermissionUtils(String... groups) {
        for (String group : groups) {
            // Group names are expanded; for example, the STORAGE group becomes read and write
            // storage. Any other string is taken as a permission name, and duplicates are kept.
            switch (group) {
                case "android.permission-group.PHONE":
                    permissions.add(Manifest.permission.READ_PHONE_STATE);
                    break;
                case "android.permission-group.STORAGE":
                    Collections.addAll(permissions, Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    break;
                default:
                    permissions.add(group);
            }
        }
    }

    public static PermissionUtils permission(String... groups) {
        return new PermissionUtils(groups);
    }

    public PermissionUtils callback(FullCallback callback) {
        this.callback = callback;
        return this;
    }

    public PermissionUtils theme(ThemeCallback themeCallback) {
        this.themeCallback = themeCallback;
        return this;
    }

    public PermissionUtils showHint(String hint) {
        this.hint = hint;
        return this;
    }

    /** Answers at once when all are granted, else asks through PermissionActivity. */
    public void request() {
        Context context = InnerSdkManager.getInstance().getAppContext();
        for (String permission : permissions) {
            // The first permission not yet granted sends the whole list to the Activity, granted
            // ones included.
            if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                current = this;
                // Starting an Activity from a context that is not an Activity needs
                // FLAG_ACTIVITY_NEW_TASK.
                context.startActivity(new Intent(context, PermissionActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                return;
            }
        }
        // An empty list also lands here, and a missing callback throws NullPointerException.
        callback.onGranted(new ArrayList<>(permissions));
    }

    public static class PermissionActivity extends Activity {
        private PermissionUtils request;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            request = current;
            current = null;
            if (request == null) {
                finish();
                return;
            }
            if (request.themeCallback != null) {
                // Runs before the permission request, so the hook can style this Activity first.
                request.themeCallback.onActivityCreate(this);
            }
            if (!TextUtils.isEmpty(request.hint)) {
                Toast.makeText(this, request.hint, Toast.LENGTH_LONG).show();
            }
            // Request code 1 is not checked when the result arrives.
            requestPermissions(request.permissions.toArray(new String[0]), 1);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            List<String> granted = new ArrayList<>();
            List<String> denied = new ArrayList<>();
            List<String> deniedForever = new ArrayList<>();
            for (int i = 0; i < permissions.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    granted.add(permissions[i]);
                } else {
                    denied.add(permissions[i]);
                    // A denial with no rationale to show is treated as permanent, so deniedForever
                    // is always a subset of denied.
                    if (!shouldShowRequestPermissionRationale(permissions[i])) {
                        deniedForever.add(permissions[i]);
                    }
                }
            }
            // Finished before calling back, so the callback runs while this Activity is already
            // closing.
            finish();
            if (denied.isEmpty()) {
                request.callback.onGranted(granted);
            } else {
                // A single denial is enough to report onDenied, and permissions granted in the
                // same round are not passed on.
                request.callback.onDenied(deniedForever, denied);
            }
        }
    }
}
