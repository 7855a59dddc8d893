/*
 * Walks the photo-signing path under Robolectric with native graphics. A photo is picked and
 * cropped, the signature editor draws onto a CustomDoodleView, and the saved result is listed on
 * Home, whose row menu shares it as PDF, renames it and deletes it. Test images are solid-colour
 * JPEGs written by jpg into the app's folders, and pixel checks read saved files back with
 * BitmapFactory. editor and home block until their screens are ready, and waitFor advances the
 * looper in 20 ms steps. login registers a fresh backend user on each call, and the After hook
 * logs out so a VIP state does not carry into the next test.
 */
package com.velvivan.signature.fast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velvivan.signature.fast.activity.CropActivity;
import com.velvivan.signature.fast.loginAndVip.ui.LoginIndexActivity;
import com.velvivan.signature.fast.activity.MainActivity;
import com.velvivan.signature.fast.activity.PickerMediaActivity;
import com.velvivan.signature.fast.activity.SignatureActivity;
import com.velvivan.signature.fast.entity.MediaModel;
import com.velvivan.signature.fast.entity.PdfSignModel;
import com.velvivan.signature.fast.entity.PickerMediaParameter;
import com.velvivan.signature.fast.fragment.HomeFragment;
import com.velvivan.signature.fast.loginAndVip.UserManager;
import com.velvivan.signature.fast.loginAndVip.ui.VipCenterActivity;
import com.velvivan.signature.fast.util.ActivityManagerUtil;
import com.velvivan.signature.fast.util.ImageUtils;
import com.velvivan.signature.fast.view.CustomDoodleView;
import com.velvivan.signature.fast.view.PickerMediaContract;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;


/** Sign a photo (pick, crop, sign, save behind the VIP gate) and manage the signed files on Home. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PhotoSigningTest {
    /**
     * Counter mixed into generated user names, so repeated logins within one run ask for different
     * names.
     */
    private static int users;

    @BeforeClass
    public static void startBackend() throws Exception {
        TestBackend.start();
    }

    @After
    public void logOut() {
        // Runs after every test, clearing any login made inside it.
        UserManager.getInstance().logOut();
    }

    @Test
    public void pickedPhotoIsCroppedAndOpensTheEditor() throws Exception {
        // A 400 by 300 white JPEG in the image folder; confirming the crop unchanged is expected
        // to keep that size.
        String photo = jpg(App.getContext().getImgPath(), "photo.jpg", 400, 300);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.iv_home_img).performClick();
        idle();
        // The home image button starts the picker for a result; the test then answers that request
        // itself with one MediaModel.
        Intent toPicker = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(PickerMediaActivity.class.getName(), toPicker.getComponent().getClassName());
        ArrayList<MediaModel> picked = new ArrayList<>();
        picked.add(new MediaModel(photo, "photo.jpg", 0));
        // The picked list goes back under the PickerMediaOptions extra with the picker's own
        // RESULT_OK code.
        shadowOf(main).receiveResult(toPicker, PickerMediaParameter.RESULT_OK, new Intent().putExtra("PickerMediaOptions", picked));
        idle();

        Intent toCrop = shadowOf(main).getNextStartedActivity();
        assertEquals(CropActivity.class.getName(), toCrop.getComponent().getClassName());
        assertEquals(photo, toCrop.getStringExtra("Path"));
        CropActivity crop = Robolectric.buildActivity(CropActivity.class, toCrop).setup().get();
        // Confirming the crop without moving the frame is expected to write the whole image and
        // open the editor.
        crop.findViewById(R.id.top_bar_right_text).performClick();
        waitFor(crop::isFinishing);
        Intent toSign = shadowOf(crop).getNextStartedActivity();
        assertEquals(SignatureActivity.class.getName(), toSign.getComponent().getClassName());
        String cropped = toSign.getStringExtra("Path");
        // The cropped copy goes under the cache temp path rather than beside the original.
        assertTrue(cropped.startsWith(App.getContext().getCacheTempPath()));
        Bitmap out = BitmapFactory.decodeFile(cropped);
        assertEquals(400, out.getWidth());
        assertEquals(300, out.getHeight());
        SignatureActivity sign = Robolectric.buildActivity(SignatureActivity.class, toSign).setup().get();
        idle();
        // The editor stays open and has placed a doodle view in fl_sign.
        assertFalse(sign.isFinishing());
        assertNotNull(doodle(sign));
    }

    @Test
    public void strokeAndSignatureAreSavedAndListedOnHome() throws Exception {
        // Saving is only allowed for a VIP login, as
        // saveGateSendsNonVipToLoginOrVipAndSavesNothing shows.
        login(true);
        String photo = jpg(App.getContext().getImgPath(), "IMG_sign.jpg", 400, 300);
        Bitmap red = Bitmap.createBitmap(80, 40, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        // An 80 by 40 red PNG in the sign cache folder; the library is then expected to list two
        // items, and position 1 is clicked.
        ImageUtils.saveBitmapPNG(App.getContext(), red, App.getContext().getCacheSignPath(), "sign.png");
        SignatureActivity sign = editor(photo);
        CustomDoodleView doodle = doodle(sign);

        sign.findViewById(R.id.rb_graffiti).performClick();
        // Maps image to view coordinates: with scale s, toX(0) and toY(0) give the image point at
        // the view origin, so image point (x, y) sits at (x*s + tx, y*s + ty); the stroke below
        // runs from image (40,40) to (120,40).
        float s = doodle.getAllScale(), tx = -doodle.toX(0) * s, ty = -doodle.toY(0) * s;
        stroke(doodle, 40 * s + tx, 40 * s + ty, 120 * s + tx, 40 * s + ty);
        // One stroke adds exactly one item.
        assertEquals(1, doodle.getItemCount());
        sign.findViewById(R.id.rb_signLib).performClick();
        RecyclerView signLib = sign.findViewById(R.id.recycler_signLib);
        waitFor(() -> signLib.getAdapter().getItemCount() == 2 && signLib.findViewHolderForAdapterPosition(1) != null);
        signLib.findViewHolderForAdapterPosition(1).itemView.performClick();
        // The chosen signature becomes the second item, which appears only after some looper time.
        waitFor(() -> doodle.getItemCount() == 2);

        // Saving finishes the editor once the file is written under the same name in the signature
        // folder.
        sign.findViewById(R.id.top_bar_right_image).performClick();
        waitFor(sign::isFinishing);
        File saved = new File(App.getContext().getImgSignaturePath(), "IMG_sign.jpg");
        assertTrue(saved.exists());
        Bitmap out = BitmapFactory.decodeFile(saved.getPath());
        // The centre (200,150) is expected to be strongly red from the placed signature; at
        // (80,40), on the stroke, a red value under 80 rules out both the white background and the
        // red signature.
        assertTrue(Color.red(out.getPixel(200, 150)) > 200 && Color.green(out.getPixel(200, 150)) < 60);
        assertTrue(Color.red(out.getPixel(80, 40)) < 80);

        HomeFragment home = home();
        // A newly built Home lists the saved file.
        assertTrue(home.getMAdapter().getData().contains(saved));
    }

    @Test
    public void homeMenuSharesAsPdfRenamesAndDeletes() throws Exception {
        // "img" is also part of the folder's name (imgSignature); only the file is renamed.
        String path = jpg(App.getContext().getImgSignaturePath(), "img.jpg", 300, 400);
        // home waits until a row exists, and img.jpg is the only file, so row 0 is that file.
        HomeFragment home = home();
        Activity main = home.getActivity();

        // Menu item tv1 and then tv1 of the next dialog lead to a chooser Intent after a PDF is
        // written.
        menu(home).findViewById(R.id.tv1).performClick();
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv1).performClick();
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("application/*", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
        // Exactly one PDF is expected in the documents folder; reading it as ISO-8859-1 keeps each
        // byte as one character for the header and image-object checks.
        File[] pdfs = new File(App.getContext().getDocumentsPath()).listFiles((d, n) -> n.endsWith(".pdf"));
        assertEquals(1, pdfs.length);
        String pdf = new String(Files.readAllBytes(pdfs[0].toPath()), StandardCharsets.ISO_8859_1);
        assertTrue(pdf.startsWith("%PDF") && pdf.contains("/Subtype/Image"));

        menu(home).findViewById(R.id.tv2).performClick();
        idle();
        Dialog rename = ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.et_input_content)).setText("signed");
        rename.findViewById(R.id.qtv_edit_sure).performClick();
        idle();
        // Only the file name changes, keeping the folder and .jpg: img.jpg becomes signed.jpg,
        // although the folder name also contains img.
        File renamed = new File(App.getContext().getImgSignaturePath(), "signed.jpg");
        assertTrue(renamed.exists());
        assertFalse(new File(path).exists());
        // The adapter's first entry is replaced by the renamed File.
        assertEquals(renamed, home.getMAdapter().getItem(0));

        menu(home).findViewById(R.id.tv3).performClick();
        idle();
        // The dialog's confirm button is found by its label text rather than by id.
        findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定").performClick();
        idle();
        assertFalse(renamed.exists());
        assertTrue(home.getMAdapter().getData().isEmpty());
    }

    @Test
    public void sharingAnUnreadableSignedFileAsPdfLeavesNoPdf() throws Exception {
        // Three bytes that do not decode as an image, so the PDF export fails.
        Files.write(new File(App.getContext().getImgSignaturePath(), "broken.jpg").toPath(), new byte[]{1, 2, 3});
        HomeFragment home = home();
        menu(home).findViewById(R.id.tv1).performClick();
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv1).performClick();
        // The failure is reported by a toast; afterwards no PDF remains and no share activity is
        // started.
        waitFor(() -> "分享文件不存在".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, new File(App.getContext().getDocumentsPath()).listFiles((d, n) -> n.endsWith(".pdf")).length);
        assertNull(shadowOf(home.getActivity()).getNextStartedActivity());
    }

    /** A GIF at the memory threshold can't be compressed further: it is refused instead of recompressed forever. */
    @Test
    public void oversizedGifIsRefused() throws Exception {
        File gif = new File(App.getContext().getImgPath(), "big.gif");
        // setLength makes the file exactly as long as the memory size reported by
        // ActivityManagerUtil without writing any content.
        try (RandomAccessFile file = new RandomAccessFile(gif, "rw")) {
            file.setLength(ActivityManagerUtil.INSTANCE.getMemorySize());
        }
        SignatureActivity sign = Robolectric.buildActivity(SignatureActivity.class,
                new Intent(App.getContext(), SignatureActivity.class).putExtra("Path", gif.getPath())).setup().get();
        waitFor(() -> "加载图片失败！".equals(ShadowToast.getTextOfLatestToast()));
        // No doodle view is added to fl_sign when loading fails.
        assertNull(doodle(sign));
    }

    /** The picker's options reach the picker screen whole through the intent. */
    @Test
    public void pickerOptionsSurviveTheIntent() {
        ArrayList<MediaModel> picked = new ArrayList<>();
        picked.add(new MediaModel("/sdcard/a.jpg", "a.jpg", 0));
        Intent intent = new PickerMediaContract().createIntent(App.getContext(),
                new PickerMediaParameter().requestCode(7).max(3).pickerData(picked));
        // Writes the Intent to a Parcel and reads it back, as when it crosses to another
        // component; the extras class loader must be set before the custom Parcelable can be read.
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent received = Intent.CREATOR.createFromParcel(parcel);
        received.setExtrasClassLoader(PickerMediaParameter.class.getClassLoader());
        PickerMediaParameter options = received.getParcelableExtra(PickerMediaParameter.PICKER_MEDIA);
        assertEquals(7, options.getRequestCode());
        assertEquals(3, options.getMax());
        assertEquals("/sdcard/a.jpg", options.getPickerData().get(0).getPath());
    }

    @Test
    public void saveGateSendsNonVipToLoginOrVipAndSavesNothing() throws Exception {
        String photo = jpg(App.getContext().getImgPath(), "IMG_gate.jpg", 200, 200);
        File saved = new File(App.getContext().getImgSignaturePath(), "IMG_gate.jpg");
        // Logged out, saving opens login; logged in without VIP, saving opens the VIP centre.
        // Either way the editor stays open and nothing is saved.
        SignatureActivity sign = editor(photo);
        sign.findViewById(R.id.top_bar_right_image).performClick();
        idle();
        assertEquals(LoginIndexActivity.class.getName(),
                shadowOf(sign).getNextStartedActivity().getComponent().getClassName());

        login(false);
        sign.findViewById(R.id.top_bar_right_image).performClick();
        idle();
        assertEquals(VipCenterActivity.class.getName(),
                shadowOf(sign).getNextStartedActivity().getComponent().getClassName());
        assertFalse(sign.isFinishing());
        assertFalse(saved.exists());
    }

    @Test
    public void pdfGeometryIsReadFromTheImageName() throws Exception {
        String dir = App.getContext().getImgSignaturePath();
        SignatureActivity sign = editor(jpg(App.getContext().getImgPath(), "IMG_any.jpg", 100, 100));
        // The numbers after pdf_img in this name, 300 400 600 800, are expected back as scale
        // width, scale height, page width and page height.
        String page = jpg(dir, "pdf_img_1_300_400_600_800_17.jpg", 300, 400);
        sign.savePdfSignData(page);
        // A name with one number fewer, and one with x in place of a number, are passed in too;
        // neither is expected to add a row.
        sign.savePdfSignData(jpg(dir, "pdf_img_1_300_400_600_17.jpg", 300, 400));
        sign.savePdfSignData(jpg(dir, "pdf_img_1_300_x_600_800_17.jpg", 300, 400));
        // Only the well-formed name produced a row.
        assertEquals(1, LitePal.findAll(PdfSignModel.class).size());
        PdfSignModel row = LitePal.findAll(PdfSignModel.class).get(0);
        assertEquals(page, row.getPath());
        assertEquals(600, row.getPageWidth());
        assertEquals(800, row.getPageHeight());
        assertEquals(300, row.getScaleWidth());
        assertEquals(400, row.getScaleHeight());

        // toPdf is expected to size the page 600 by 800, matching the page size from the name
        // rather than the 300 by 400 image.
        String out = ImageUtils.toPdf(page, App.getContext().getDocumentsPath() + "/page.pdf");
        String pdf = new String(Files.readAllBytes(new File(out).toPath()), StandardCharsets.ISO_8859_1);
        assertTrue(pdf.contains("/MediaBox[0 0 600 800]"));
    }

    @Test
    public void emptyTextIsRefusedInTheTextPanel() throws Exception {
        SignatureActivity sign = editor(jpg(App.getContext().getImgPath(), "IMG_text.jpg", 300, 300));
        CustomDoodleView doodle = doodle(sign);
        sign.findViewById(R.id.rb_text).performClick();
        EditText text = sign.findViewById(R.id.et_content);
        // Confirming empty text adds nothing; the non-empty text afterwards adds exactly one item.
        text.setText("");
        sign.findViewById(R.id.qib_textSure).performClick();
        idle();
        assertEquals(0, doodle.getItemCount());
        // Idling after setText lets listeners on the field run before the confirm click.
        text.setText("张三");
        idle();
        sign.findViewById(R.id.qib_textSure).performClick();
        idle();
        assertEquals(1, doodle.getItemCount());
    }

    private static SignatureActivity editor(String photo) throws Exception {
        SignatureActivity sign = Robolectric.buildActivity(SignatureActivity.class,
                new Intent(App.getContext(), SignatureActivity.class).putExtra("Path", photo)).setup().get();
        // Ready once the doodle view exists and its scale has moved off 1, which the tests treat
        // as the image having been fitted.
        waitFor(() -> doodle(sign) != null && doodle(sign).getAllScale() != 1f);
        return sign;
    }

    private static CustomDoodleView doodle(Activity sign) {
        ViewGroup frame = sign.findViewById(R.id.fl_sign);
        // Null when fl_sign has no child, which the refusal test checks.
        return frame.getChildCount() > 0 ? (CustomDoodleView) frame.getChildAt(0) : null;
    }

    /**
     * One gesture: DOWN at the start, ten MOVE events at even tenths of the way, 10 ms apart, then
     * UP 120 ms after DOWN; over a span of 80 each move advances 8.
     */
    private static void stroke(View view, float x0, float y0, float x1, float y1) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE,
                    x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x1, y1, 0));
        idle();
    }

    private static HomeFragment home() throws Exception {
        // Builds a new MainActivity, finds its attached HomeFragment, and waits for data and a
        // holder at position 0, so callers can click row 0.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        HomeFragment home = (HomeFragment) main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof HomeFragment).findFirst().get();
        RecyclerView list = main.findViewById(R.id.recycler_home);
        waitFor(() -> !home.getMAdapter().getData().isEmpty() && list.findViewHolderForAdapterPosition(0) != null);
        return home;
    }

    private static Dialog menu(HomeFragment home) {
        RecyclerView list = home.getActivity().findViewById(R.id.recycler_home);
        // iv_item2 on row 0 opens that row's menu, which is returned as the latest dialog.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_item2).performClick();
        idle();
        return ShadowDialog.getLatestDialog();
    }

    private static View findText(View view, String text) {
        // Returns the first TextView, depth-first, whose text equals the given string;
        // contentEquals compares any CharSequence, including spanned text.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static void login(boolean vip) throws Exception {
        // The counter and nanoTime together give each call a different user name to register.
        TestBackend.logIn("user" + (++users) + System.nanoTime(), vip);
    }


    /**
     * Writes a white w by h JPEG at quality 95 and returns its absolute path; dir must already
     * exist or the stream fails to open.
     */
    private static String jpg(String dir, String name, int w, int h) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        return file.getAbsolutePath();
    }

    private static void idle() {
        // Runs only tasks due now; anything scheduled later needs waitFor, which advances the
        // looper clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitFor(BooleanSupplier done) throws Exception {
        // Ten-second wall-clock limit; each round advances looper time 20 ms and sleeps 20 ms, so
        // both delayed posts and work off the main thread can progress.
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }
}
