/*
 * Robolectric tests of PrivacyAgreementActivity's startup. A first launch shows a privacy dialog
 * that cannot be cancelled. Agreeing stores isFirstIn=false in the myActivityName preferences and
 * starts UnityActivity. Disagreeing finishes the activity without storing anything, so the next
 * launch asks again. Launches within one test share the application and its preferences, while
 * each test starts fresh. Further tests cover the text-reading helpers and a meta-data list of
 * conflicting packages; when one of those is installed, a blocking alert replaces the privacy
 * flow.
 */
package com.velnolix.sdk.velnolix;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.velnolix.body.UnityActivity;
import com.velnolix.sdk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PrivacyAgreementActivityTest {

    private static PrivacyAgreementActivity launch() {
        return Robolectric.buildActivity(PrivacyAgreementActivity.class).setup().get();
    }

    /** The privacy dialog's button row: disagree, then agree. */
    private static ViewGroup buttons(PrivacyAgreementActivity activity) {
        // Climbs from the content text to its parent and takes the third child as the button row.
        // Every test that clicks depends on that position in the dialog's view tree.
        ViewGroup root = (ViewGroup) activity.dialog.findViewById(R.id.tv_content).getParent();
        return (ViewGroup) root.getChildAt(2);
    }

    private static void assertStartedGame(PrivacyAgreementActivity activity) {
        // Removes the next started intent from the queue. If nothing was started, it is null and
        // the following line throws.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(UnityActivity.class.getName(), started.getComponent().getClassName());
    }

    private static void limitApps(String list) {
        Context app = RuntimeEnvironment.getApplication();
        // Edits the installed package's meta-data in place. A launch made afterwards reads the
        // semicolon-separated list from it.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("com.velnolix.sdk.limitAppInfo", list);
    }

    @Test
    public void firstLaunchShowsPrivacyDialog() {
        PrivacyAgreementActivity activity = launch();
        Dialog dialog = activity.dialog;
        assertTrue(dialog.isShowing());
        assertEquals("用户协议和隐私保护指引", ((TextView) dialog.findViewById(R.id.tv_title)).getText().toString());
        TextView content = dialog.findViewById(R.id.tv_content);
        assertTrue(content.getText().toString().startsWith("欢迎使用本游戏。我们非常重视您的个人信息和隐私保护。\n为提供"));
        // Exactly one link span in the body text, plus LinkMovementMethod so that taps on the link
        // are handled.
        assertEquals(1, ((Spanned) content.getText()).getSpans(0, content.length(), URLSpan.class).length);
        assertTrue(content.getMovementMethod() instanceof LinkMovementMethod);
        assertFalse(shadowOf(dialog).isCancelable());
        assertFalse(shadowOf(dialog).isCancelableOnTouchOutside());
        DisplayMetrics screen = activity.getResources().getDisplayMetrics();
        WindowManager.LayoutParams size = dialog.getWindow().getAttributes();
        // Integer division: on a 320x470 screen this expects 213 by 376.
        assertEquals(screen.widthPixels * 2 / 3, size.width);
        assertEquals(screen.heightPixels * 4 / 5, size.height);
    }

    @Test
    public void agreeStoresFlagAndStartsGame() {
        PrivacyAgreementActivity activity = launch();
        // performClick runs the listener synchronously, so the stored flag and the started intent
        // can be checked straight away.
        buttons(activity).getChildAt(1).performClick();
        // The default of true makes this fail if the key was never written, not only if it was
        // written as true.
        assertFalse(activity.getSharedPreferences("myActivityName", Context.MODE_PRIVATE).getBoolean("isFirstIn", true));
        assertStartedGame(activity);
    }

    @Test
    public void disagreeClosesAndNextLaunchAsksAgain() {
        PrivacyAgreementActivity activity = launch();
        buttons(activity).getChildAt(0).performClick();
        assertTrue(activity.isFinishing());
        // The second launch sees the same preferences, so a fresh dialog proves that disagreeing
        // stored nothing.
        PrivacyAgreementActivity next = launch();
        assertTrue(next.dialog.isShowing());
        // Different instances show that the new activity built its own dialog.
        assertNotSame(activity.dialog, next.dialog);
    }

    @Test
    public void laterLaunchGoesStraightToGame() {
        buttons(launch()).getChildAt(1).performClick();
        PrivacyAgreementActivity later = launch();
        // With the flag already stored, no dialog is created and the field stays null.
        assertNull(later.dialog);
        assertStartedGame(later);
    }

    @Test
    public void readsTextAsCommentsSay() {
        // The test expects CRLF to become LF and every line, the last included, to end in \n.
        // Empty input gives an empty string.
        String text = PrivacyAgreementActivity.getString(new ByteArrayInputStream("a\r\nb".getBytes(StandardCharsets.UTF_8)));
        assertEquals("a\nb\n", text);
        assertEquals("", PrivacyAgreementActivity.getString(new ByteArrayInputStream(new byte[0])));
        // A missing asset yields null rather than an exception.
        assertNull(launch().initAssets("missing.txt"));
    }

    @Test
    public void installedConflictingAppBlocksTheApp() {
        limitApps("com.other.app;com.rival.game");
        PackageInfo rival = new PackageInfo();
        // Differs from the listed com.rival.game only in case, so the block requires matching that
        // ignores case.
        rival.packageName = "COM.RIVAL.GAME";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(rival);
        PrivacyAgreementActivity activity = launch();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // The conflict alert takes the place of the privacy dialog and starts nothing, so the game
        // cannot be entered.
        assertEquals("应用重复", shadowOf(dialog).getTitle().toString());
        assertNull(activity.dialog);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void unlistedAppsLeaveThePrivacyFlow() {
        // The package is listed but not installed, and the test expects only installed packages to
        // trigger the block.
        limitApps("com.rival.game");
        assertTrue(launch().dialog.isShowing());
    }
}
