/*
 * Acts as the phone launcher in a Robolectric run and prints what the user would see. It builds
 * the activity named by the package's launch intent, prints the visible text of any new dialog,
 * and reports which activity was started or whether the screen closed. With the tap property, it
 * finds that label in the latest dialog, clicks it, reports the result and launches again. show
 * walks the view tree both to print text and to find the tap target.
 */
package com.velnolix.sdk.velnolix;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: does the phone launcher's part and prints what the screen shows. Surefire's plain run
 * skips it by its name; run it with `mvn -q test -Dtest=Launch`. With -Dtap=LABEL it then taps the
 * button so labelled and launches the app once more.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void launch() throws ClassNotFoundException {
        Activity screen = launchAndShow();
        String tap = System.getProperty("tap");
        if (tap != null) {
            // Texts were already printed by launchAndShow, so this pass only searches. The label
            // must equal a visible text exactly, or button is null.
            View button = show(ShadowDialog.getLatestDialog().getWindow().getDecorView(), tap, false);
            System.out.println("== tap " + tap);
            button.performClick();
            // getNextStartedActivity removes the intent it returns, so a start caused by the click
            // is printed once here and not again later.
            showStarted(screen);
            System.out.println("== launch again");
            // The second launch runs in the same application, so preferences written by the tapped
            // button still apply.
            launchAndShow();
        }
    }

    private static Activity launchAndShow() throws ClassNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Remembered so that a dialog left over from an earlier launch is not printed a second
        // time.
        Dialog before = ShadowDialog.getLatestDialog();
        Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() runs create, start, post-create, resume and visible, so any dialog shown during
        // startup exists when this returns.
        Activity screen = Robolectric.buildActivity(launcher, intent).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog != before) {
            show(dialog.getWindow().getDecorView(), null, true);
        }
        showStarted(screen);
        return screen;
    }

    private static void showStarted(Activity screen) {
        Intent started = shadowOf(screen).getNextStartedActivity();
        if (started != null) {
            System.out.println("started " + started.getComponent().getClassName());
        }
        if (screen.isFinishing()) {
            System.out.println("the screen closed");
        }
    }

    /** Prints each shown text below the view when print is set; returns the one that reads label. */
    private static View show(View view, String label, boolean print) {
        View found = null;
        // A hidden or gone view is skipped together with all its children, so hidden text is
        // neither printed nor matched.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && ((TextView) view).length() > 0) {
            String text = ((TextView) view).getText().toString();
            if (print) {
                System.out.println(text);
            }
            if (text.equals(label)) {
                found = view;
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View child = show(((ViewGroup) view).getChildAt(i), label, print);
                // Keeps the first match in tree order, with the view before its children, but
                // still visits every child so printing covers the whole tree.
                found = found != null ? found : child;
            }
        }
        return found;
    }
}
