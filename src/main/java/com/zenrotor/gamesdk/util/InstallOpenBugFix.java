/*
 * Registers one lifecycle callback on the Application, whose only work is in onActivityCreated;
 * the other methods are empty because the interface requires them. A repeat call with the same
 * Application returns early, so the callback is not added twice.
 */
package com.zenrotor.gamesdk.util;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

/**
 * After an install, opening the game from the launcher can start its launcher Activity again on
 * top of the running task. Such an Activity is finished at once, so the game goes on where it was.
 */
public class InstallOpenBugFix {
    private static Application registered;

    public static void bugFix(Application application) {
        if (registered == application) {
            return;
        }
        registered = application;
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                Intent intent = activity.getIntent();
                // All three tests must hold: not the task's root, action MAIN, and category
                // LAUNCHER. The first launch is the root of its task and so is never finished; a
                // MAIN/LAUNCHER copy created on top of an existing task is.
                if (!activity.isTaskRoot() && intent != null && Intent.ACTION_MAIN.equals(intent.getAction())
                        && intent.hasCategory(Intent.CATEGORY_LAUNCHER)) {
                    activity.finish();
                }
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }
}
