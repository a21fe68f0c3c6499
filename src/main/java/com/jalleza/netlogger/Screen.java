package com.jalleza.netlogger;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Base of the app's screens. It keeps AndroidUtils' current activity, and tells the app state
 * delegate when the app leaves the screen and when it comes back.
 */
public class Screen extends AppCompatActivity {
    /**
     * Static, as moving from one screen to another starts the new one before the old one stops:
     * the count only reaches 0 when none of the app's screens is visible.
     */
    private static int numStartedScreens = 0;
    private static boolean suspended = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AndroidUtils.getInstance().setActivity(this);
    }

    @Override
    protected void onStart() {
        super.onStart();

        numStartedScreens++;
        if (suspended) {
            suspended = false;
            if (AndroidUtils.getInstance().appStateDelegate != null) {
                AndroidUtils.getInstance().appStateDelegate.appResume();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        AndroidUtils.getInstance().setActivity(this);
    }

    @Override
    protected void onStop() {
        super.onStop();

        numStartedScreens--;
        if (numStartedScreens == 0) {
            suspended = true;
            if (AndroidUtils.getInstance().appStateDelegate != null) {
                AndroidUtils.getInstance().appStateDelegate.appSuspend();
            }
        }
    }

    void exitApp() {
        if (AndroidUtils.getInstance().exitAppDelegate != null) {
            AndroidUtils.getInstance().exitAppDelegate.appCleanup();
        }
    }
}
