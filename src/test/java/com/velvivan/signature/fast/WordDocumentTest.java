/*
 * Robolectric tests of CreateWordActivity, whose document lives in a WebView page. The tests play
 * the page's part: they read the JavaScript the activity last evaluated and call the "MRichEditor"
 * interface (RichEditorCallback) on a separate thread, as a WebView bridge would. After each call
 * they idle the main looper so work posted back from that thread runs. Before each test a VIP user
 * is logged in and storage is prepared, so saving writes TITLE.txt into the app's documents path.
 * The cases cover saving and reopening, a missing file, title checks, toolbar commands and style
 * reports from the page.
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
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velvivan.signature.fast.activity.CreateWordActivity;
import com.velvivan.signature.fast.adapter.BaseCheckPositionAdapter;
import com.velvivan.signature.fast.entity.WordModel;
import com.velvivan.signature.fast.loginAndVip.UserManager;
import com.velvivan.signature.fast.view.word.RichEditorCallback;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

/** Word documents in CreateWordActivity (rich-editor page driven through its JS bridge). */
@RunWith(RobolectricTestRunner.class)
public class WordDocumentTest {


    @BeforeClass
    public static void startBackend() throws Exception {
        TestBackend.start();
    }

    @Before
    public void vipUserAndStorage() throws Exception {
        // Registers an external storage directory for the shadow environment, so the activity has
        // a place to write documents.
        ShadowEnvironment.addExternalDir("sdcard");
        // The user must be VIP so saving passes the gate at once, without any purchase flow.
        TestBackend.logIn("wordvip", true);
        assertTrue(UserManager.getInstance().isVip());
        // Granted on the shadow application, so a check for this permission in the save path
        // succeeds.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.MANAGE_EXTERNAL_STORAGE");
    }

    @Test
    public void newDocumentIsSavedUnderItsTitleAndReopenedDocumentIsRewritten() throws Exception {
        CreateWordActivity create = open(new Intent(RuntimeEnvironment.getApplication(), CreateWordActivity.class));
        saveAndReturnHtml(create, "<p>Hello <b>world</b></p>");
        // A new document has no title yet, so saving opens a title dialog and the file is named
        // after what is typed there.
        titleDialog("notes");
        awaitFinish(create);
        File file = new File(App.getContext().getDocumentsPath(), "notes.txt");
        assertEquals("<p>Hello <b>world</b></p>", read(file));
        assertEquals(Activity.RESULT_OK, shadowOf(create).getResultCode());
        WordModel saved = shadowOf(create).getResultIntent().getParcelableExtra("Word");
        assertEquals("notes", saved.getTitle());
        assertEquals(file.getPath(), saved.getPath());
        // The intent carried no position, and the default read here is 0, so the -1 is the
        // activity's own marker for a new document.
        assertEquals(-1, shadowOf(create).getResultIntent().getIntExtra("Position", 0));

        Intent edit = new Intent(RuntimeEnvironment.getApplication(), CreateWordActivity.class);
        edit.putExtra("Word", new WordModel("notes", file.getAbsolutePath(), file.lastModified()));
        edit.putExtra("Position", 2);
        CreateWordActivity reopen = open(edit);
        WebView web = reopen.findViewById(R.id.wv_container);
        // Reporting progress 100 tells the activity the page has loaded; it then inserts the saved
        // file's HTML.
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        // The HTML is sent as a quoted JavaScript string, with each "/" written as "\/".
        assertEquals("RE.insertHtml(\"<p>Hello <b>world<\\/b><\\/p>\");", shadowOf(web).getLastEvaluatedJavascript());
        // A reopened document already has a file, so no title dialog appears and the save goes
        // straight to that file.
        saveAndReturnHtml(reopen, "<p>Changed</p>");
        awaitFinish(reopen);
        assertEquals("<p>Changed</p>", read(file));
        // Still one file, so the document was rewritten in place instead of saved as a copy.
        assertEquals(1, new File(App.getContext().getDocumentsPath()).listFiles().length);
        assertEquals(Activity.RESULT_OK, shadowOf(reopen).getResultCode());
        // The position from the opening intent is returned unchanged, together with the same path.
        assertEquals(2, shadowOf(reopen).getResultIntent().getIntExtra("Position", -1));
        assertEquals(file.getPath(), ((WordModel) shadowOf(reopen).getResultIntent().getParcelableExtra("Word")).getPath());
    }

    /** A listed document whose file has gone opens empty instead of failing. */
    @Test
    public void documentWhoseFileIsGoneOpensEmpty() throws Exception {
        // This file is never created; only the listed entry points at it.
        File gone = new File(App.getContext().getDocumentsPath(), "gone.txt");
        Intent edit = new Intent(RuntimeEnvironment.getApplication(), CreateWordActivity.class);
        edit.putExtra("Word", new WordModel("gone", gone.getAbsolutePath(), 0L));
        WebView web = open(edit).findViewById(R.id.wv_container);
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        assertEquals("RE.insertHtml(\"\");", shadowOf(web).getLastEvaluatedJavascript());
    }

    @Test
    public void emptyOrExistingTitleIsRefused() throws Exception {
        File existing = new File(App.getContext().getDocumentsPath(), "taken.txt");
        Files.write(existing.toPath(), "old".getBytes(StandardCharsets.UTF_8));
        CreateWordActivity create = open(new Intent(RuntimeEnvironment.getApplication(), CreateWordActivity.class));
        saveAndReturnHtml(create, "<p>new</p>");
        // A title made only of spaces counts as empty, so it is refused and the dialog stays open.
        Dialog dialog = titleDialog("  ");
        assertEquals("请输入文档名称！", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        // "taken" matches the taken.txt written above, so it is refused as a duplicate.
        titleDialog("taken");
        assertEquals("文档已存在！", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.qtv_edit_cancel).performClick();
        // After a cancel, pressing save again must show a fresh title dialog.
        saveAndReturnHtml(create, "<p>new</p>");
        assertTrue(ShadowDialog.getLatestDialog() != dialog && ShadowDialog.getLatestDialog().isShowing());
        // Gives any pending work 300 ms to run, to prove that nothing overwrote the existing file
        // and the activity did not finish.
        idleFor(300);
        assertEquals("old", read(existing));
        assertFalse(create.isFinishing());
        assertEquals(1, new File(App.getContext().getDocumentsPath()).listFiles().length);
    }

    @Test
    public void toolbarCommandsSendTheirJavascript() throws Exception {
        CreateWordActivity create = open(new Intent(RuntimeEnvironment.getApplication(), CreateWordActivity.class));
        WebView web = create.findViewById(R.id.wv_container);
        click(create, R.id.qib_b);
        assertEquals("RE.exec(\"bold\");", shadowOf(web).getLastEvaluatedJavascript());
        // The page first reports a current size of 20, so a single increase sends 20 + 1 = 21.
        page(create, "SIZE", "20");
        click(create, R.id.qib_textSize_increase);
        assertEquals("RE.fontSize(21);", shadowOf(web).getLastEvaluatedJavascript());

        click(create, R.id.qib_edit);
        click(create, R.id.cl_textColor);
        // Waits 500 ms so the colour list opened by the clicks above is laid out and its view
        // holders exist.
        idleFor(500);
        RecyclerView colors = create.findViewById(R.id.recycler_textColor);
        // Item 6 of the colour list is red; it is sent as #FF0000.
        colors.findViewHolderForAdapterPosition(6).itemView.performClick();
        assertEquals("RE.exec(\"foreColor\",\"#FF0000\");", shadowOf(web).getLastEvaluatedJavascript());

        click(create, R.id.qib_add);
        click(create, R.id.qib_table);
        // The line count is raised once before confirming, and the resulting call is
        // insertTable(2,3).
        click(create, R.id.qib_tableLine_increase);
        click(create, R.id.qib_add_sure);
        assertEquals("RE.insertTable(2,3);", shadowOf(web).getLastEvaluatedJavascript());

        click(create, R.id.qib_add);
        click(create, R.id.qib_link);
        ((EditText) create.findViewById(R.id.et_link)).setText("https://example.com");
        click(create, R.id.qib_add_sure);
        // With a URL but no description, confirming sends nothing, so the last script is still the
        // table insert.
        assertEquals("RE.insertTable(2,3);", shadowOf(web).getLastEvaluatedJavascript());
        ((EditText) create.findViewById(R.id.et_link_des)).setText("Example");
        click(create, R.id.qib_add_sure);
        // Both fields filled: createLink gets the description first and the URL second, with its
        // slashes escaped.
        assertEquals("RE.createLink(\"Example\",\"https:\\/\\/example.com\");", shadowOf(web).getLastEvaluatedJavascript());
        assertEquals("", ((EditText) create.findViewById(R.id.et_link)).getText().toString());
    }

    @Test
    public void styleReportsFromThePageSyncTheToolbar() throws Exception {
        CreateWordActivity create = open(new Intent(RuntimeEnvironment.getApplication(), CreateWordActivity.class));
        String[] types = {"BOLD", "ITALIC", "UNDERLINE", "STRIKETHROUGH", "SUBSCRIPT", "SUPERSCRIPT", "JUSTIFY_LEFT",
                "JUSTIFY_CENTER", "JUSTIFY_RIGHT", "JUSTIFY_FULL", "ORDERED", "UNORDERED"};
        int[] buttons = {R.id.qib_b, R.id.qib_i, R.id.qib_u, R.id.qib_z, R.id.qib_subscript, R.id.qib_superscript,
                R.id.qib_alignLeft, R.id.qib_alignCenter, R.id.qib_alignRight, R.id.qib_alignFill,
                R.id.qib_list_number, R.id.qib_list_symbol};
        // The two arrays line up by index: reporting a style as "true" selects the matching
        // button, and "false" clears it.
        for (int i = 0; i < types.length; i++) {
            page(create, types[i], "true");
            assertTrue(types[i], create.findViewById(buttons[i]).isSelected());
            page(create, types[i], "false");
            assertFalse(types[i], create.findViewById(buttons[i]).isSelected());
        }
        page(create, "FAMILY", "Impact");
        assertEquals("Impact", text(create, R.id.tv_typeface));
        // Impact is item 6 of the typeface list.
        assertEquals(6, checked(create, R.id.recycler_typeface));
        page(create, "SIZE", "36");
        // The non-numeric report "abc" is ignored, so both labels keep the previous 36.
        page(create, "SIZE", "abc");
        assertEquals("36像素", text(create, R.id.tv_textSize1));
        assertEquals("36像素", text(create, R.id.tv_textSize2));
        // At 36 the increase button is disabled while reduce stays enabled.
        assertFalse(create.findViewById(R.id.qib_textSize_increase).isEnabled());
        assertTrue(create.findViewById(R.id.qib_textSize_reduce).isEnabled());
        // The CSS form rgb(255, 0, 0) is parsed to Color.RED, which also checks item 6 of the
        // colour list.
        page(create, "FORE_COLOR", "rgb(255, 0, 0)");
        assertEquals(Color.RED, ((ColorDrawable) create.findViewById(R.id.qiv2_textColor1).getBackground()).getColor());
        assertEquals(6, checked(create, R.id.recycler_textColor));
        page(create, "LINE_HEIGHT", "1.6");
        assertEquals("1.6", text(create, R.id.tv_spacing));
        // Line height 1.6 is item 3 of the row-spacing list.
        assertEquals(3, checked(create, R.id.recycler_rowSpacing));
        page(create, "LINE_HEIGHT", "20");
        // The value 20 is not in the list, and the label then shows 1.4.
        assertEquals("1.4", text(create, R.id.tv_spacing));
    }

    private static CreateWordActivity open(Intent intent) {
        CreateWordActivity activity = Robolectric.buildActivity(CreateWordActivity.class, intent).setup().get();
        // Runs the work that setup posted, such as page or editor setup, before the test touches
        // the activity.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Presses save (VIP passes the gate at once) and answers RE.refreshHtml() as the page does. */
    private static void saveAndReturnHtml(CreateWordActivity activity, String html) throws Exception {
        click(activity, R.id.top_bar_right_image);
        WebView web = activity.findViewById(R.id.wv_container);
        assertEquals("RE.refreshHtml();", shadowOf(web).getLastEvaluatedJavascript());
        RichEditorCallback page = (RichEditorCallback) shadowOf(web).getJavascriptInterface("MRichEditor");
        // The callback runs on its own thread, as a WebView bridge call would; join waits for it,
        // so anything it posts is queued before the idle below.
        Thread bridge = new Thread(() -> page.returnHtml(html));
        bridge.start();
        bridge.join();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Calls the page's MRichEditor.updateStyle on a bridge thread. */
    private static void page(CreateWordActivity activity, String type, String value) throws Exception {
        RichEditorCallback page = (RichEditorCallback) shadowOf((WebView) activity.findViewById(R.id.wv_container))
                .getJavascriptInterface("MRichEditor");
        Thread bridge = new Thread(() -> page.updateStyle(type, value));
        bridge.start();
        bridge.join();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Dialog titleDialog(String title) {
        // Uses the most recently shown dialog, which is the title dialog opened by the latest
        // save.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_input_content)).setText(title);
        dialog.findViewById(R.id.qtv_edit_sure).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    private static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        // Fails with a clear message if the current layout has no view with this id.
        assertNotNull(view);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static int checked(Activity activity, int id) {
        // Reads the adapter's checked position, the row that the matching label or style is synced
        // to.
        return ((BaseCheckPositionAdapter<?, ?>) ((RecyclerView) activity.findViewById(id)).getAdapter())
                .getBaseCheckPosition();
    }

    private static void awaitFinish(Activity activity) throws Exception {
        // Polls for up to 10 seconds of real time, idling the main looper every 20 ms, because
        // saving may finish off the main thread and only post its result back.
        long end = System.currentTimeMillis() + 10_000;
        while (!activity.isFinishing() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // Fails if the activity is still open once the time limit has passed.
        assertTrue(activity.isFinishing());
    }

    private static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(millis, TimeUnit.MILLISECONDS);
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

}
