/*
 * Boots DataScreen under Robolectric with the location and storage permissions granted. It then
 * walks the content view tree, printing one line for each text view or row, followed by the latest
 * toast. It asserts nothing; the output is meant to be read by hand.
 */
package com.jalleza.netlogger;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the app as Android's launcher would, with the permissions it asks for granted, and prints
 * what DataScreen shows. Run with: mvn test -Dtest=AppLauncher
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {
    @Test
    public void launch() {
        // Granting before the activity is built lets the start-up permission checks pass.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        // setup drives create, start and resume, so the rows already hold their first values.
        DataScreen screen = Robolectric.buildActivity(DataScreen.class).setup().get();
        print(screen.getWindow().getDecorView().findViewById(android.R.id.content), "");
        System.out.println("Message: " + ShadowToast.getTextOfLatestToast());
    }

    private static void print(View view, String indent) {
        // A lone text view prints as it is; the plan view draws rather than holding text, so a
        // marker is printed for it.
        if (view instanceof TextView) {
            System.out.println(indent + ((TextView) view).getText());
        } else if (view instanceof PlanView) {
            System.out.println(indent + "[plan view]");
        } else if (view instanceof ViewGroup) {
            // A row: its label and value on one line
            ViewGroup group = (ViewGroup) view;
            StringBuilder row = new StringBuilder();
            // Collects the leading TextView children and stops at the first child of another kind,
            // so a label and value pair prints as one line such as "Fixes logged: 0".
            for (int i = 0; i < group.getChildCount() && group.getChildAt(i) instanceof TextView; i++) {
                row.append(((TextView) group.getChildAt(i)).getText()).append(' ');
            }
            // A group that starts with no text view is a container, so each child is printed in
            // turn with the same indent.
            if (row.length() > 0) {
                System.out.println(indent + row.toString().trim());
            } else {
                for (int i = 0; i < group.getChildCount(); i++) {
                    print(group.getChildAt(i), indent);
                }
            }
        }
    }
}
