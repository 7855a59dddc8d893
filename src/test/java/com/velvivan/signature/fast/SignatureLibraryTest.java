/*
 * Robolectric tests that run the signature and seal screens end to end and check both the files
 * they write under the app's sign and seal cache folders and the data in SignFragment's two
 * adapters. Each flow builds MainActivity or an editor activity, clicks views or sends forged
 * touch events, and captures the intent MainActivity started. It then builds the editor from that
 * intent and hands the editor's result back through receiveResult, which is how the fragment sees
 * the new file. Clicks post work to the main looper, so the helpers idle it after each action.
 * waitFor also sleeps in real time for conditions that only turn true later.
 */
package com.velvivan.signature.fast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velvivan.signature.fast.activity.AddarrowaActivity;
import com.velvivan.signature.fast.activity.MainActivity;
import com.velvivan.signature.fast.activity.PickerMediaActivity;
import com.velvivan.signature.fast.activity.PreviewImgActivity;
import com.velvivan.signature.fast.activity.SignAddActivity;
import com.velvivan.signature.fast.adapter.SignAdapter;
import com.velvivan.signature.fast.entity.MediaModel;
import com.velvivan.signature.fast.entity.PickerMediaParameter;
import com.velvivan.signature.fast.fragment.SignFragment;
import com.velvivan.signature.fast.util.ImageUtils;
import com.velvivan.signature.fast.view.SealView1;
import com.velvivan.signature.fast.view.sign.PaintView;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.function.BooleanSupplier;

/** Draw a signature, design or import a seal, and the signature/seal library of SignFragment. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SignatureLibraryTest {

    /**
     * Runs once, before any test in the class, so every test shares one started backend.
     */
    @BeforeClass
    public static void startBackend() throws Exception {
        TestBackend.start();
    }

    @Before
    public void grantStorage() {
        // Gives external storage a directory and grants the storage permissions before each test,
        // so the app's save paths are usable without a permission prompt.
        ShadowEnvironment.addExternalDir("sdcard");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.MANAGE_EXTERNAL_STORAGE",
                "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");
    }

    /** Library's add tile -> SignAddActivity -> strokes -> IMG_*.png in cacheSignPath -> back in the list. */
    @Test
    public void drawnSignatureIsSavedAndJoinsTheLibrary() throws Exception {
        // setup() takes the activity through create, start and resume, so its fragments are
        // attached before signFragment looks them up.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        SignFragment fragment = signFragment(main);
        RecyclerView lib = fragment.requireView().findViewById(R.id.recycler_sign_lib);
        // Position 0 is the add tile; the adapter keeps an empty string at index 0 for it, as the
        // assertion at the end of this test shows.
        click(lib, 0);
        // The recorded intent is kept because receiveResult must be given the same intent to route
        // the result back to MainActivity.
        IntentForResult toAdd = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(SignAddActivity.class.getName(), toAdd.intent.getComponent().getClassName());

        SignAddActivity add = Robolectric.buildActivity(SignAddActivity.class, toAdd.intent).setup().get();
        stroke(add.findViewById(R.id.paint_view));
        add.findViewById(R.id.ib_finish).performClick();
        // Saving can finish after several looper passes, so this polls until the editor closes
        // instead of checking once.
        waitFor(add::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        Intent result = shadowOf(add).getResultIntent();
        File png = new File(result.getStringExtra("Path"));
        // The file must sit directly in the sign cache folder, not in a subfolder.
        assertEquals(new File(App.getContext().getCacheSignPath()), png.getParentFile());
        // The name is IMG_, eight digits, underscore, six digits, underscore, five digits, then
        // .png.
        assertTrue(png.getName(), png.getName().matches("IMG_\\d{8}_\\d{6}_\\d{5}\\.png"));
        Bitmap bitmap = decode(png);
        assertTrue(bitmap.getWidth() > 100 && bitmap.getHeight() > 10);
        // The top-left pixel is fully transparent, so the saved image has no painted background.
        assertEquals(0, Color.alpha(bitmap.getPixel(0, 0)));

        shadowOf(main).receiveResult(toAdd.intent, Activity.RESULT_OK, result);
        idle();
        // The new path comes right after the add tile's empty entry.
        assertEquals(Arrays.asList("", png.getPath()), fragment.mSignLibAdapter.getData());
    }

    /** Seal grid's add tile -> Adddialog second option -> AddarrowaActivity -> named PNG in cacheSealPath. */
    @Test
    public void designedSealIsSavedUnderItsNameAndJoinsTheGrid() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        SignFragment fragment = signFragment(main);
        RecyclerView seals = showSeals(fragment);
        click(seals, 0);
        // The second option of the add dialog opens the seal designer.
        ShadowDialog.getLatestDialog().findViewById(R.id.bottompopupwindowadd2).performClick();
        idle();
        IntentForResult toSeal = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(AddarrowaActivity.class.getName(), toSeal.intent.getComponent().getClassName());

        AddarrowaActivity seal = Robolectric.buildActivity(AddarrowaActivity.class, toSeal.intent).setup().get();
        ((EditText) seal.findViewById(R.id.title_input)).setText("测试专用章");
        // Typing in the title field updates the seal view's first line straight away.
        assertEquals("测试专用章", ((SealView1) seal.findViewById(R.id.sealview)).getTextFirst());
        // The top bar's right text opens the name dialog; the seal is saved under the name entered
        // there.
        seal.findViewById(R.id.top_bar_right_text).performClick();
        Dialog input = ShadowDialog.getLatestDialog();
        ((EditText) input.findViewById(R.id.et_input_content)).setText("公章");
        input.findViewById(R.id.qtv_sure).performClick();
        idle();
        assertTrue(seal.isFinishing());
        assertFalse(input.isShowing());
        assertEquals(Activity.RESULT_OK, shadowOf(seal).getResultCode());
        Intent result = shadowOf(seal).getResultIntent();
        // The PNG is named after the entered name plus .png, inside the seal cache folder.
        File png = new File(App.getContext().getCacheSealPath(), "公章.png");
        assertEquals(png.getAbsolutePath(), result.getStringExtra("path"));
        Bitmap bitmap = decode(png);
        View sealView = seal.findViewById(R.id.sealview);
        // The saved image has exactly the seal view's width and height.
        assertEquals(sealView.getWidth(), bitmap.getWidth());
        assertEquals(sealView.getHeight(), bitmap.getHeight());

        shadowOf(main).receiveResult(toSeal.intent, Activity.RESULT_OK, result);
        idle();
        // Only membership is checked here, not the position within the grid.
        assertTrue(fragment.mSignSealAdapter.getData().contains(png.getAbsolutePath()));
    }

    /** The worn-look textures erase across the whole seal, also when the third line is hidden. */
    @Test
    public void wornTexturesCoverTheWholeSealWithoutAThirdLine() {
        AddarrowaActivity activity = Robolectric.buildActivity(AddarrowaActivity.class).setup().get();
        SealView1 seal = activity.findViewById(R.id.sealview);
        // Hiding the third line checks that the textures still reach the lower-right area, where
        // that line would otherwise be drawn.
        seal.setShowtitle3(false);
        // Counts inked pixels before the texture setting, so there is a baseline to compare
        // against.
        int clean = inkInLowerRightQuarter(ImageUtils.getViewBitmap(seal));
        // setAlpha1(255) is the setting that this assertion expects to remove ink from that
        // quarter.
        seal.setAlpha1(255);
        assertTrue(inkInLowerRightQuarter(ImageUtils.getViewBitmap(seal)) < clean);
    }

    /** A font picked for the second line (副标题) draws that line. */
    @Test
    public void secondLineIsDrawnInItsOwnFont() {
        AddarrowaActivity activity = Robolectric.buildActivity(AddarrowaActivity.class).setup().get();
        SealView1 seal = activity.findViewById(R.id.sealview);
        // With the first and third lines hidden, only the second line's drawing can differ between
        // the two renders.
        seal.setShowtitle1(false);
        seal.setShowtitle3(false);
        seal.setTextSecond("Contract Seal");
        Bitmap plain = ImageUtils.getViewBitmap(seal);
        seal.setTypeface2(Typeface.createFromAsset(activity.getAssets(), "typeface/ComingSoon.ttf"));
        assertFalse(plain.sameAs(ImageUtils.getViewBitmap(seal)));
    }

    /** Seal grid's add tile -> Adddialog first option -> picker result -> file copied into cacheSealPath. */
    @Test
    public void importedSealImageIsCopiedIntoTheSealFolder() throws Exception {
        // Creates the picked source image outside the seal folder, so the test can tell the copy
        // apart from the original.
        File picked = writePng(new File(RuntimeEnvironment.getApplication().getCacheDir(), "stamp.png"), 1000L);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        SignFragment fragment = signFragment(main);
        click(showSeals(fragment), 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.bottompopupwindowadd1).performClick();
        idle();
        IntentForResult toPicker = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(PickerMediaActivity.class.getName(), toPicker.intent.getComponent().getClassName());

        // Builds the picker's reply in the form MainActivity reads: one MediaModel in a list under
        // PickerMediaOptions.
        Intent data = new Intent().putParcelableArrayListExtra("PickerMediaOptions",
                new ArrayList<>(Arrays.asList(new MediaModel(picked.getPath(), "stamp.png", 0))));
        // Uses the picker's own RESULT_OK constant, not Activity.RESULT_OK.
        shadowOf(main).receiveResult(toPicker.intent, PickerMediaParameter.RESULT_OK, data);
        File copy = new File(App.getContext().getCacheSealPath(), "stamp.png");
        // The copy shows up in the adapter only later; a size of 2 means the add tile plus the
        // copy.
        waitFor(() -> fragment.mSignSealAdapter.getData().size() == 2);
        assertEquals(Arrays.asList("", copy.getAbsolutePath()), fragment.mSignSealAdapter.getData());
        // The copy must match the source byte for byte.
        assertTrue(Arrays.equals(Files.readAllBytes(picked.toPath()), Files.readAllBytes(copy.toPath())));
    }

    /** Lists load newest first, addSignLive routes by Type, delete removes the file, preview gets the rest. */
    @Test
    public void libraryListsDeletesAndPreviews() throws Exception {
        String signDir = App.getContext().getCacheSignPath();
        // Modification times of 1e6, 2e6 and 3e6 ms fix the order; newest first gives c, b, a
        // after the add tile.
        File a = writePng(new File(signDir, "a.png"), 1_000_000L), b = writePng(new File(signDir, "b.png"), 2_000_000L);
        File c = writePng(new File(signDir, "c.png"), 3_000_000L);
        File s = writePng(new File(App.getContext().getCacheSealPath(), "s.png"), 1_000_000L);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        SignFragment fragment = signFragment(main);
        assertEquals(Arrays.asList("", c.getPath(), b.getPath(), a.getPath()), fragment.mSignLibAdapter.getData());
        assertEquals(Arrays.asList("", s.getPath()), fragment.mSignSealAdapter.getData());

        HashMap<String, String> posted = new HashMap<>();
        posted.put("Type", "Seal");
        posted.put("Path", "/x/new-seal.png");
        // Posting a map whose Type is Seal sends the path to the seal adapter, not the library. It
        // is placed right after the tile and ahead of s.
        SignFragment.Companion.getAddSignLive().setValue(posted);
        idle();
        assertEquals(Arrays.asList("", "/x/new-seal.png", s.getPath()), fragment.mSignSealAdapter.getData());

        RecyclerView lib = fragment.requireView().findViewById(R.id.recycler_sign_lib);
        // iv_item2 in row 1, which holds c, is the control that starts deletion of that entry.
        holder(lib, 1).findViewById(R.id.iv_item2).performClick();
        idle();
        ArrayList<View> ok = new ArrayList<>();
        // findViewsWithText also returns partial, case-insensitive matches, so the loop re-checks
        // the exact text before clicking.
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(ok, "确定", View.FIND_VIEWS_WITH_TEXT);
        for (View v : ok) if ("确定".contentEquals(((TextView) v).getText())) v.performClick();
        idle();
        assertFalse(c.exists());
        assertEquals(Arrays.asList("", b.getPath(), a.getPath()), fragment.mSignLibAdapter.getData());

        // After the deletion, row 2 holds a. The preview list leaves out the add tile's empty
        // entry, so adapter position 2 becomes index 1 in ImageList.
        click(lib, 2);
        Intent toPreview = shadowOf(main).getNextStartedActivity();
        assertEquals(PreviewImgActivity.class.getName(), toPreview.getComponent().getClassName());
        assertEquals(Arrays.asList(b.getPath(), a.getPath()), toPreview.getStringArrayListExtra("ImageList"));
        assertEquals(1, toPreview.getIntExtra("Position", -1));
        PreviewImgActivity preview = Robolectric.buildActivity(PreviewImgActivity.class, toPreview).setup().get();
        // Index 1 of a two-item list is shown as 2/2.
        assertEquals("2/2", ((TextView) preview.findViewById(R.id.tv_index)).getText().toString());
    }

    /** Rules: an empty pad saves nothing, the tip follows the pad's undo state, an empty seal name is refused. */
    @Test
    public void emptyPadAndEmptySealNameAreRefused() throws Exception {
        // Built without an intent, so the pad starts empty.
        SignAddActivity add = Robolectric.buildActivity(SignAddActivity.class).setup().get();
        PaintView pad = add.findViewById(R.id.paint_view);
        View tips = add.findViewById(R.id.tv_tips);
        add.findViewById(R.id.ib_finish).performClick();
        idle();
        assertFalse(add.isFinishing());
        // The folder must still be empty, so the failed finish wrote nothing.
        assertEquals(0, new File(App.getContext().getCacheSignPath()).list().length);
        stroke(pad);
        // After a stroke the pad can undo and the tip is hidden; clearing the pad brings the tip
        // back.
        assertTrue(pad.canUndo());
        assertEquals(View.GONE, tips.getVisibility());
        add.findViewById(R.id.ib_clear).performClick();
        assertTrue(pad.isEmpty());
        assertEquals(View.VISIBLE, tips.getVisibility());

        AddarrowaActivity seal = Robolectric.buildActivity(AddarrowaActivity.class).setup().get();
        seal.findViewById(R.id.top_bar_right_text).performClick();
        Dialog input = ShadowDialog.getLatestDialog();
        // Confirming with the name left empty must show a toast, keep the dialog open and keep the
        // activity running.
        input.findViewById(R.id.qtv_sure).performClick();
        idle();
        assertEquals("请输入印章名称", ShadowToast.getTextOfLatestToast());
        assertTrue(input.isShowing());
        assertFalse(seal.isFinishing());
        assertEquals(0, new File(App.getContext().getCacheSealPath()).list().length);
    }

    /**
     * Idles first so pending fragment transactions commit. If more than one SignFragment is
     * attached, the last one found is used.
     */
    private static SignFragment signFragment(MainActivity main) throws InterruptedException {
        idle();
        SignFragment fragment = null;
        for (Object f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof SignFragment) fragment = (SignFragment) f;
        }
        assertNotNull(fragment);
        SignFragment found = fragment;
        // Waits until both adapters hold at least their add tile, so later position-0 clicks find
        // a holder.
        waitFor(() -> found.mSignLibAdapter.getItemCount() > 0 && found.mSignSealAdapter.getItemCount() > 0);
        return fragment;
    }

    private static RecyclerView showSeals(SignFragment fragment) {
        // Clicking this radio button switches the fragment to the seal grid.
        fragment.requireView().findViewById(R.id.rb_sign_seal).performClick();
        idle();
        return fragment.requireView().findViewById(R.id.recycler_sign_seal);
    }

    /**
     * Idles first so layout has run; otherwise findViewHolderForAdapterPosition can return null
     * and the itemView access fails.
     */
    private static View holder(RecyclerView list, int position) {
        idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void click(RecyclerView list, int position) {
        holder(list, position).performClick();
        idle();
    }

    private static void stroke(View pad) {
        // All events share one down time t, and each later event is 10 ms after the previous one.
        long t = SystemClock.uptimeMillis();
        float[][] points = {{40, 60}, {120, 90}, {200, 50}, {260, 80}};
        for (int i = 0; i < points.length; i++) {
            // The first point is DOWN, the last is UP, and the points between are MOVE, so the
            // four points make one stroke from x 40 to x 260.
            int action = i == 0 ? MotionEvent.ACTION_DOWN
                    : i == points.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            pad.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, action, points[i][0], points[i][1], 0));
        }
    }

    private static File writePng(File f, long modified) throws Exception {
        // A 20x20 opaque image filled with a single colour, enough for a real decodable PNG.
        Bitmap bitmap = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFFCC0000);
        try (FileOutputStream out = new FileOutputStream(f)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // setLastModified returns false when it fails, and the ordering checks depend on these
        // times being set.
        assertTrue(f.setLastModified(modified));
        return f;
    }

    private static int inkInLowerRightQuarter(Bitmap bitmap) {
        int ink = 0;
        // Scans from half the width and half the height to the edges; for a 101-pixel-wide view, x
        // runs from 50 to 100.
        for (int x = bitmap.getWidth() / 2; x < bitmap.getWidth(); x++) {
            for (int y = bitmap.getHeight() / 2; y < bitmap.getHeight(); y++) {
                // Any pixel with alpha above zero counts as ink.
                if (Color.alpha(bitmap.getPixel(x, y)) > 0) ink++;
            }
        }
        return ink;
    }

    private static Bitmap decode(File f) throws Exception {
        byte[] bytes = Files.readAllBytes(f.toPath());
        // decodeByteArray returns null for data it cannot decode, so a bad file fails at the
        // caller's first use of the bitmap.
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    private static void idle() {
        // Runs every task already due on the main looper, without advancing the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        // Idles before the first check and after each sleep. The deadline is measured in
        // wall-clock time, so a condition that never turns true fails after about ten seconds.
        for (idle(); !condition.getAsBoolean(); idle()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }
}
