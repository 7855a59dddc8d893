/*
 * Robolectric tests of the first-launch path. StartActivity shows a privacy AlertDialog as soon as
 * it is set up. Accepting it finishes that activity and starts LauncherActivity, which in turn
 * starts MainActivity with its tabs. Declining finishes it without starting anything. Robolectric
 * only records started intents, so each next stage is built by hand from the intent the previous
 * activity left, and the main looper is idled or advanced between stages. Screenshots of each
 * stage go to target/screens.
 */
package com.velvivan.signature.fast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.qmuiteam.qmui.widget.tab.QMUITabSegment;
import com.velvivan.signature.fast.activity.LauncherActivity;
import com.velvivan.signature.fast.activity.MainActivity;
import com.velvivan.signature.fast.activity.StartActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/** The start: StartActivity → privacy dialog → LauncherActivity → MainActivity with four tabs. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        // TestBackend.start is guarded, so calling it from every test class starts the backend
        // only once and sets api.base.url and sms.url a single time.
        TestBackend.start();
    }

    @Test
    public void acceptingThePrivacyDialogReachesTheFourTabs() throws Exception {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        // The latest shown dialog is the privacy dialog that StartActivity opened during setup;
        // the cast relies on it being an AlertDialog.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        shot(start, "1-start");
        shot(dialog.getWindow().getDecorView(), "2-privacy-dialog");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The click's effects (finish, startActivity) may be posted to the main looper, so it is
        // drained before asserting.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(start.isFinishing());

        Intent toLauncher = shadowOf(start).getNextStartedActivity();
        assertEquals(LauncherActivity.class.getName(), toLauncher.getComponent().getClassName());
        Activity launcher = Robolectric.buildActivity(LauncherActivity.class, toLauncher).setup().get();
        // The main looper clock is advanced 5 seconds, so LauncherActivity's move to MainActivity
        // also runs if it was posted with a delay inside that window.
        shadowOf(Looper.getMainLooper()).idleFor(5, TimeUnit.SECONDS);
        Intent toMain = shadowOf(launcher).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), toMain.getComponent().getClassName());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, toMain).setup().get();
        // Lets delayed setup work in MainActivity, such as filling the tabs, run before the tab
        // count is checked.
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        QMUITabSegment tabs = main.findViewById(R.id.tabs);
        assertEquals(4, tabs.getTabCount());
        String[] names = {"3-home", "4-documents", "5-signatures", "6-mine"};
        for (int i = 0; i < names.length; i++) {
            tabs.selectTab(i);
            // Drains the tab switch's posted work so the screenshot shows the newly selected page.
            shadowOf(Looper.getMainLooper()).idle();
            shot(main, names[i]);
        }

        // Agreed once: the next start goes straight on.
        StartActivity again = Robolectric.buildActivity(StartActivity.class).setup().get();
        // No dialog is answered here; the launcher intent is already recorded right after setup.
        assertEquals(LauncherActivity.class.getName(),
                shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void decliningThePrivacyDialogFinishes() {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(start.isFinishing());
        // Declining starts no activity, so the shadow has no recorded intent.
        assertEquals(null, shadowOf(start).getNextStartedActivity());
    }

    private static void shot(Activity activity, String name) throws Exception {
        shot(activity.getWindow().getDecorView(), name);
    }

    /** Writes what the view shows to target/screens/NAME.png. */
    private static void shot(View view, String name) throws Exception {
        // Bitmap.createBitmap throws on a zero width or height, which a view that was never laid
        // out reports; Math.max keeps the size at least 1×1.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()),
                Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        // The relative path resolves against the test's working directory; mkdirs creates any
        // missing parents.
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
