/*
 * Robolectric tests for the spreadsheet editor, the mind-map editor and the Documents tab, run as
 * a logged-in VIP user with the mind-map tables emptied before each test. Tests work the screens
 * through clicks, forged taps and the app's EditDialog, where names and node texts are entered.
 * They then check the results in three places: .xls files read back with jxl, LitePal rows, and
 * the adapter behind DocFragment's list. Popups and dialogs are searched by visible text rather
 * than by id. idle pumps the main looper, and waitFor repeats a condition with idling and real
 * sleeps until it holds or ten seconds pass.
 */
package com.velvivan.signature.fast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.*;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.qmuiteam.qmui.widget.tab.QMUITabSegment;
import com.velvivan.signature.fast.activity.CreateExcelActivity;
import com.velvivan.signature.fast.activity.CreateMindActivity;
import com.velvivan.signature.fast.activity.MainActivity;
import com.velvivan.signature.fast.adapter.DocAdapter;
import com.velvivan.signature.fast.entity.*;
import com.velvivan.signature.fast.fragment.DocFragment;
import com.velvivan.signature.fast.loginAndVip.UserManager;
import com.velvivan.signature.fast.util.ThisUtils;
import com.velvivan.signature.fast.view.EditDialog;
import com.velvivan.signature.fast.view.mind.*;
import com.velvivan.signature.fast.view.mind.model.NodeModel;

import org.junit.*;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.*;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;

import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.*;
import java.util.concurrent.*;

import jxl.*;
import jxl.format.Colour;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

/** Spreadsheets, mind maps and the Documents tab. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SpreadsheetMindMapTest {

    /**
     * Runs once for the class, before any test.
     */
    @BeforeClass
    public static void startBackend() throws Exception { TestBackend.start(); }

    @Before
    public void vipUser() throws Exception {
        ShadowEnvironment.addExternalDir("sdcard");
        // Clearing both mind-map tables makes the row counts and newest-first positions in later
        // checks exact.
        LitePal.deleteAll(MindMapModel.class);
        LitePal.deleteAll(MindMapItemModel.class);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.MANAGE_EXTERNAL_STORAGE);
        // The assertion confirms the login took effect before any editor is opened.
        TestBackend.logIn("sheetvip", true);
        assertTrue(UserManager.getInstance().isVip());
    }

    /** New sheet from the Documents tab, styled cell saved as .xls, listed and reopened. */
    @Test
    public void spreadsheetSavedAsXlsListedAndReopened() throws Exception {
        MainActivity main = mainOnDocs();
        main.findViewById(R.id.iv_doc_excel).performClick();
        Intent toCreate = shadowOf(main).getNextStartedActivity();
        CreateExcelActivity excel = Robolectric.buildActivity(CreateExcelActivity.class, toCreate).setup().get();
        idle();
        // Selects the cell under point (150, 80) of the table; later steps edit whichever cell
        // that is.
        tap(excel.findViewById(R.id.excel_table), 150, 80);
        ((EditText) excel.findViewById(R.id.et_content)).setText("Hello");
        // qib_sure commits the text, qib_b makes it bold, and qib_edit followed by cl_textColor
        // opens the colour list.
        excel.findViewById(R.id.qib_sure).performClick();
        excel.findViewById(R.id.qib_b).performClick();
        excel.findViewById(R.id.qib_edit).performClick();
        excel.findViewById(R.id.cl_textColor).performClick();
        // Advances the looper clock by a second so delayed work, such as the colour list
        // appearing, runs before a holder is looked up.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        RecyclerView colours = excel.findViewById(R.id.recycler_textColor);
        // The adapter position of red is taken from the index of Colour.RED in
        // ThisUtils.getExcelColour(), so the list and the adapter must share one order.
        colours.findViewHolderForAdapterPosition(ThisUtils.getExcelColour().indexOf(Colour.RED)).itemView.performClick();
        excel.findViewById(R.id.top_bar_right_image).performClick();
        idle();
        answerEditDialog("季度报表");
        // Saving under the typed name writes 季度报表.xls into the documents folder.
        waitFor(excel::isFinishing);

        File file = new File(App.getContext().getDocumentsPath(), "季度报表.xls");
        assertTrue(file.exists());
        Cell cell = Workbook.getWorkbook(file).getSheet(0).findCell("Hello");
        assertNotNull(cell);
        // 700 is the font weight jxl reports for bold.
        assertEquals(700, cell.getCellFormat().getFont().getBoldWeight());
        assertEquals(Colour.RED.getValue(), cell.getCellFormat().getFont().getColour().getValue());

        Intent result = shadowOf(excel).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(excel).getResultCode());
        shadowOf(main).receiveResult(toCreate, Activity.RESULT_OK, result);
        idle();
        DocAdapter adapter = docAdapter(main);
        // The new sheet is at position 0 because the list is newest first.
        assertEquals("季度报表", adapter.getItem(0).getExcel().getTitle());
        docList(main).findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent reopen = shadowOf(main).getNextStartedActivity();
        assertEquals(file.getAbsolutePath(), ((ExcelModel) reopen.getParcelableExtra("Excel")).getPath());
        CreateExcelActivity again = Robolectric.buildActivity(CreateExcelActivity.class, reopen).setup().get();
        EditText content = again.findViewById(R.id.et_content);
        // Re-taps on each poll because loading can end later, and only a tap on the cell copies
        // its text into et_content.
        waitFor(() -> { tap(again.findViewById(R.id.excel_table), 150, 80); return "Hello".equals(content.getText().toString()); });
        // The bold button reads as selected again, so the bold format was loaded back, not just
        // the text.
        assertTrue(again.findViewById(R.id.qib_b).isSelected());
    }

    /** A new sheet whose save fails keeps no name, so the next save asks for one again. */
    @Test
    public void failedSaveOfANewSheetAsksForTheNameAgain() throws Exception {
        // A non-empty directory named 占用.xls blocks the file path, so saving a sheet under the
        // name 占用 must fail.
        assertTrue(new File(App.getContext().getDocumentsPath(), "占用.xls/内容").mkdirs());
        CreateExcelActivity excel = Robolectric.buildActivity(CreateExcelActivity.class).setup().get();
        idle();
        excel.findViewById(R.id.top_bar_right_image).performClick();
        idle();
        EditDialog first = answerEditDialog("占用");
        // Waits until a dialog shows the failure text.
        waitFor(() -> find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "保存失败") != null);
        assertFalse(excel.isFinishing());
        excel.findViewById(R.id.top_bar_right_image).performClick();
        idle();
        assertTrue(ShadowDialog.getLatestDialog() instanceof EditDialog);
        // A new EditDialog, not the old one, shows that the failed save left the sheet without a
        // name.
        assertNotSame(first, ShadowDialog.getLatestDialog());
    }

    /** A sheet with blank cells loads whole and is saved back; a file that isn't a sheet is refused. */
    @Test
    public void sheetWithBlankCellsLoadsAndAnUnreadableFileIsRefused() throws Exception {
        File sparse = new File(App.getContext().getDocumentsPath(), "稀疏.xls");
        WritableWorkbook book = Workbook.createWorkbook(sparse);
        WritableSheet sheet = book.createSheet("Sheet1", 0);
        // Only A1 and C3 hold text, so row 1 and the rest of the grid are blank.
        sheet.addCell(new Label(0, 0, "A1"));
        sheet.addCell(new Label(2, 2, "C3"));
        book.write();
        book.close();
        CreateExcelActivity excel = openSheet(sparse);
        // Waits for the loading dialog to close before saving.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        // The sheet already has a name, so saving needs no name dialog and the editor closes.
        excel.findViewById(R.id.top_bar_right_image).performClick();
        waitFor(excel::isFinishing);
        Sheet saved = Workbook.getWorkbook(sparse).getSheet(0);
        // The saved sheet has 100 rows, although the source held text in only rows 0 and 2.
        assertEquals(100, saved.getRows());
        assertEquals("C3", saved.getCell(2, 2).getContents());

        File broken = new File(App.getContext().getDocumentsPath(), "坏.xls");
        // Plain text bytes under an .xls name cannot be read as a workbook.
        Files.write(broken.toPath(), "not a sheet".getBytes(StandardCharsets.UTF_8));
        CreateExcelActivity refused = openSheet(broken);
        waitFor(refused::isFinishing);
        assertEquals("表格加载失败", ShadowToast.getTextOfLatestToast());
    }

    /** Undo/redo of cell edits. */
    @Test
    public void spreadsheetUndoRedo() throws Exception {
        CreateExcelActivity excel = Robolectric.buildActivity(CreateExcelActivity.class).setup().get();
        idle();
        View back = excel.findViewById(R.id.qib_back);
        View redo = excel.findViewById(R.id.qib_reback);
        EditText content = excel.findViewById(R.id.et_content);
        tap(excel.findViewById(R.id.excel_table), 150, 80);
        // Two edits, A then B, each committed with qib_sure, so the cell's history holds two
        // steps.
        content.setText("A");
        excel.findViewById(R.id.qib_sure).performClick();
        content.setText("B");
        excel.findViewById(R.id.qib_sure).performClick();
        back.performClick();
        assertEquals("A", content.getText().toString());
        back.performClick();
        // Undoing both steps returns the cell to empty and disables back, since nothing is left to
        // undo.
        assertEquals("", content.getText().toString());
        assertFalse(back.isEnabled());
        redo.performClick();
        assertEquals("A", content.getText().toString());
        assertTrue(redo.isEnabled());
        content.setText("C");
        excel.findViewById(R.id.qib_sure).performClick();
        // A new edit after an undo clears the redo history.
        assertFalse(redo.isEnabled());
    }

    /** Add a child and a sibling, edit a node, save; rows, JPG and the reopened tree agree. */
    @Test
    public void mindMapSavedAsRowsAndSnapshotAndReopened() throws Exception {
        CreateMindActivity mind = Robolectric.buildActivity(CreateMindActivity.class).setup().get();
        idle();
        TreeView tree = mind.findViewById(R.id.tree_view);
        // Selects 内容1 so the added child goes beneath it. The next qib_add adds 内容4, which lands
        // after 内容3 at the top level.
        node(tree, "内容1").performClick();
        mind.findViewById(R.id.qib_add_child).performClick();
        answerEditDialog("子1");
        mind.findViewById(R.id.qib_add).performClick();
        answerEditDialog("内容4");
        // A long click opens a popup whose 编辑 entry edits 内容2 into 改2.
        node(tree, "内容2").performLongClick();
        idle();
        clickPopup("编辑");
        answerEditDialog("改2");
        mind.findViewById(R.id.top_bar_right_image).performClick();
        idle();
        answerEditDialog("计划");
        waitFor(mind::isFinishing);

        List<MindMapModel> maps = LitePal.findAll(MindMapModel.class);
        assertEquals(1, maps.size());
        assertEquals("计划", maps.get(0).getTitle());
        assertTrue(maps.get(0).getImg().startsWith(App.getContext().getCacheImgPath()));
        assertTrue(new File(maps.get(0).getImg()).length() > 0);
        // Five rows equal the five non-root nodes: 内容1, 子1, 改2, 内容3, 内容4.
        assertEquals(5, LitePal.findAll(MindMapItemModel.class).size());

        Intent reopen = new Intent(RuntimeEnvironment.getApplication(), CreateMindActivity.class);
        // Reopens from the MindMapModel in the editor's own result intent, as the Documents list
        // would.
        reopen.putExtra("Mind", (MindMapModel) shadowOf(mind).getResultIntent().getParcelableExtra("Mind"));
        reopen.putExtra("Position", 0);
        CreateMindActivity again = Robolectric.buildActivity(CreateMindActivity.class, reopen).setup().get();
        idle();
        // shape writes each node with children as its value followed by the bracketed list of its
        // children.
        assertEquals("主题内容[内容1[子1], 改2, 内容3, 内容4]",
                shape(((TreeView) again.findViewById(R.id.tree_view)).getTreeModel().getRootNode()));
    }

    /** Mind map rules: no sibling or delete for the root; undo and redo of an added child. */
    @Test
    public void mindMapRootRulesAndUndoRedo() throws Exception {
        CreateMindActivity mind = Robolectric.buildActivity(CreateMindActivity.class).setup().get();
        idle();
        TreeView tree = mind.findViewById(R.id.tree_view);
        NodeModel<String> root = tree.getTreeModel().getRootNode();
        // The add-sibling button must bring up no EditDialog here.
        mind.findViewById(R.id.qib_add).performClick();
        idle();
        assertFalse(ShadowDialog.getLatestDialog() instanceof EditDialog);
        node(tree, "主题内容").performLongClick();
        idle();
        clickPopup("删除");
        // Deleting from the root's popup leaves the four node views (root plus three children) and
        // the same root.
        assertEquals(4, tree.getChildCount());
        assertEquals(root, tree.getTreeModel().getRootNode());

        // The new child goes under the root, after its three existing children.
        mind.findViewById(R.id.qib_add_child).performClick();
        answerEditDialog("新");
        assertEquals("主题内容[内容1, 内容2, 内容3, 新]", shape(root));
        mind.findViewById(R.id.qib_back).performClick();
        idle();
        assertEquals("主题内容[内容1, 内容2, 内容3]", shape(root));
        // Undoing the only step disables back; redo restores the child and its node view.
        assertFalse(mind.findViewById(R.id.qib_back).isEnabled());
        mind.findViewById(R.id.qib_reback).performClick();
        idle();
        assertEquals("主题内容[内容1, 内容2, 内容3, 新]", shape(root));
        assertNotNull(node(tree, "新"));
    }

    /** Documents tab: newest first; rename (clash refused) and delete of files and rows. */
    @Test
    public void documentsListRenameAndDelete() throws Exception {
        File docs = new File(App.getContext().getDocumentsPath());
        File xls = new File(docs, "表格.xls");
        Workbook.createWorkbook(xls).close();
        // Times chosen so newest first reads 文稿 (1.2e12), 导图 (1.1e12), 表格 (1.0e12), 旧表 (0.9e12).
        assertTrue(xls.setLastModified(1_000_000_000_000L));
        File old = new File(docs, "旧表.xls");
        Workbook.createWorkbook(old).close();
        assertTrue(old.setLastModified(900_000_000_000L));
        File txt = new File(docs, "文稿.txt");
        assertTrue(txt.createNewFile());
        assertTrue(txt.setLastModified(1_200_000_000_000L));
        MindMapModel map = new MindMapModel();
        map.setTitle("导图");
        map.setTime(1_100_000_000_000L);
        map.save();
        MindMapItemModel item = new MindMapItemModel();
        // The item is linked to its map through the map's time.
        item.setMindMapTime(map.getTime());
        item.setSecondaryTheme("枝");
        item.save();

        MainActivity main = mainOnDocs();
        DocAdapter adapter = docAdapter(main);
        waitFor(() -> adapter.getData().size() == 4);
        List<String> titles = new ArrayList<>();
        for (DocModel m : adapter.getData()) {
            // Each row holds exactly one of a word, mind or excel model; the title is taken from
            // whichever is set.
            titles.add(m.getWord() != null ? m.getWord().getTitle() : m.getMind() != null ? m.getMind().getTitle() : m.getExcel().getTitle());
        }
        assertEquals("[文稿, 导图, 表格, 旧表]", titles.toString());

        // Row 2 is 表格; iv_item5 renames it, which renames the file on disk.
        rowButton(main, 2, R.id.iv_item5).performClick();
        answerEditDialog("新表格");
        assertFalse(xls.exists());
        assertTrue(new File(docs, "新表格.xls").exists());
        // Row 1 is the mind map; renaming it changes the stored title.
        rowButton(main, 1, R.id.iv_item5).performClick();
        answerEditDialog("新导图");
        assertEquals("新导图", LitePal.findAll(MindMapModel.class).get(0).getTitle());

        // Deleting row 1 removes the map and its linked item row.
        rowButton(main, 1, R.id.iv_item7).performClick();
        idle();
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
        assertTrue(LitePal.findAll(MindMapModel.class).isEmpty());
        assertTrue(LitePal.findAll(MindMapItemModel.class).isEmpty());
        // With the map gone, row 1 is now 新表格, so this deletes that file and leaves 文稿 and 旧表.
        rowButton(main, 1, R.id.iv_item7).performClick();
        idle();
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
        assertFalse(new File(docs, "新表格.xls").exists());
        assertEquals(2, adapter.getData().size());
    }

    private static CreateExcelActivity openSheet(File file) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CreateExcelActivity.class)
                .putExtra("Excel", new ExcelModel(file.getName().replace(".xls", ""), file.getAbsolutePath(), file.lastModified()));
        return Robolectric.buildActivity(CreateExcelActivity.class, intent).setup().get();
    }

    private static MainActivity mainOnDocs() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((QMUITabSegment) main.findViewById(R.id.tabs)).selectTab(1);
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        return main;
    }

    private static RecyclerView docList(MainActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof DocFragment) return f.requireView().findViewById(R.id.recycler_doc);
        }
        // Fails the test outright if no DocFragment is attached.
        throw new AssertionError("no DocFragment");
    }
    private static DocAdapter docAdapter(MainActivity main) { return (DocAdapter) docList(main).getAdapter(); }

    private static View rowButton(MainActivity main, int position, int id) {
        // Idles a second first, so the list has rebound after the last change.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        return docList(main).findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    private static EditDialog answerEditDialog(String text) {
        // The latest dialog must be an EditDialog that is showing. It is returned so callers can
        // compare dialog identity.
        EditDialog dialog = (EditDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ((EditText) dialog.findViewById(R.id.et_input_content)).setText(text);
        dialog.findViewById(R.id.qtv_edit_sure).performClick();
        idle();
        return dialog;
    }

    private static void clickPopup(String text) {
        // Searches the latest popup window, which lives outside the activity's view tree.
        clickText(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), text);
    }

    private static void clickText(View root, String text) {
        View view = find(root, text);
        while (view != null && !view.hasOnClickListeners()) view = (View) view.getParent();
        assertNotNull(text, view);
        view.performClick();
        idle();
    }

    /**
     * Depth-first search that returns the first view, in child order, whose whole text equals the
     * given text.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        View found = null;
        for (int i = 0; view instanceof ViewGroup && found == null && i < ((ViewGroup) view).getChildCount(); i++) {
            found = find(((ViewGroup) view).getChildAt(i), text);
        }
        return found;
    }

    private static NodeView node(TreeView tree, String text) { return (NodeView) find(tree, text); }
    private static void idle() { shadowOf(Looper.getMainLooper()).idle(); }

    private static String shape(NodeModel<String> node) {
        // A leaf is written as its bare value; a parent adds its children's list, for example
        // 主题内容[内容1[子1], 改2].
        if (node.getChildNodes().isEmpty()) return node.getValue();
        List<String> children = new ArrayList<>();
        for (NodeModel<String> c : node.getChildNodes()) children.add(shape(c));
        return node.getValue() + children;
    }

    private static void tap(View view, float x, float y) {
        long t = SystemClock.uptimeMillis();
        // DOWN and UP at the same point 50 ms apart, so the view sees a tap, not a drag.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10_000;
        // Checks the condition before the first idle, unlike the other test class's waitFor. A
        // condition that throws fails the test immediately.
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle();
            Thread.sleep(20);
        }
    }

}
