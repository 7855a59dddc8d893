/*
 * Drives the document import and scan screens under Robolectric with native graphics. Each test
 * builds real files on the shadow external store and checks what the screens list, start and
 * write. Before each test, storage and camera permissions are granted and root is set two levels
 * above the app's documents path, so files placed under root (Download, a) sit where the import
 * scan looks. The usual path runs through openImport, listed and click: start DocImpActivity with
 * a Type extra, wait for a non-empty adapter, read its File list, then click a row by name and
 * capture the started Intent. waitFor alternates main-looper idling with short sleeps for results
 * that a single idle does not produce.
 */
package com.velvivan.signature.fast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;

import com.itextpdf.text.Document;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.PdfWriter;
import com.velvivan.signature.fast.activity.CropActivity;
import com.velvivan.signature.fast.activity.DocImpActivity;
import com.velvivan.signature.fast.activity.DocScanActivity;
import com.velvivan.signature.fast.activity.PreviewPdfActivity;
import com.velvivan.signature.fast.activity.PreviewWordActivity;
import com.velvivan.signature.fast.adapter.DocImpAdapter;
import com.velvivan.signature.fast.view.camera.BitmapUtils;

import org.apache.poi.hwpf.HWPFDocument;
import org.apache.poi.hwpf.model.types.DOPAbstractType;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;


/** Scan a page (DocScanActivity), import a Word file and a PDF (DocImpActivity and the previews). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class DocumentImportTest {
    /**
     * Storage directory two levels above the documents path, reset before every test; tests place
     * external files relative to it.
     */
    private File root;

    /**
     * Runs once for the class, before any activity is built.
     */
    @BeforeClass
    public static void startBackend() throws Exception {
        TestBackend.start();
    }

    @Before
    public void grantStorage() {
        // Registers an external directory named sdcard with the shadow environment so
        // external-storage paths resolve inside the test.
        ShadowEnvironment.addExternalDir("sdcard");
        // Both permissions are granted up front, so the activities see them as already held and no
        // runtime prompt is involved.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        // Two getParentFile calls climb from the documents path to the storage root; a documents
        // path with fewer than two parents would make this throw a NullPointerException.
        root = new File(App.getContext().getDocumentsPath()).getParentFile().getParentFile();
    }

    @Test
    public void wordFileIsListedAndConvertedToHtmlBesideIt() throws Exception {
        // A minimal Word file in Download and a .txt in the app's own documents folder; the Word
        // list is expected to hold both, compared after sorting by name.
        File doc = write(new File(root, "Download/report.doc"), wordDoc("Hello Word\r"));
        write(new File(App.getContext().getDocumentsPath(), "note.txt"), "<p>hi</p>".getBytes());
        DocImpActivity imp = openImport("Word");
        assertEquals(Arrays.asList("note.txt", "report.doc"), listed(imp));

        // click returns the Intent the import screen started; that Intent carries the absolute
        // file path in the Path extra, and the import screen finishes itself.
        Intent toPreview = click(imp, "report.doc");
        assertEquals(PreviewWordActivity.class.getName(), toPreview.getComponent().getClassName());
        assertEquals(doc.getAbsolutePath(), toPreview.getStringExtra("Path"));
        assertTrue(imp.isFinishing());

        // Building the preview from the captured Intent hands it the same Path extra.
        PreviewWordActivity preview = Robolectric.buildActivity(PreviewWordActivity.class, toPreview).setup().get();
        WebView webView = preview.findViewById(R.id.webView);
        // The converted page is expected next to the source with the extension replaced, so
        // Download/report.doc gives Download/report.html.
        File html = new File(doc.getParentFile(), "report.html");
        // The loaded URL does not appear within a single idle, so the test polls until the WebView
        // has loaded something before comparing it.
        waitFor(() -> shadowOf(webView).getLastLoadedUrl() != null);
        assertEquals("file://" + html.getAbsolutePath(), shadowOf(webView).getLastLoadedUrl());
        // Reads the page as UTF-8 and checks that the document text survived conversion.
        assertTrue(new String(Files.readAllBytes(html.toPath()), StandardCharsets.UTF_8).contains("Hello Word"));
    }

    /** A Word file whose page can't be written beside it is refused instead of shown. */
    @Test
    public void wordFileWhosePageCannotBeWrittenIsRefused() throws Exception {
        File doc = write(new File(root, "Download/memo.doc"), wordDoc("Memo\r"));
        // A directory already holding the memo.html name makes writing the page fail; mkdirs
        // returning true confirms the directory really was created.
        assertTrue(new File(doc.getParentFile(), "memo.html").mkdirs());
        PreviewWordActivity preview = Robolectric.buildActivity(PreviewWordActivity.class,
                new Intent(App.getContext(), PreviewWordActivity.class).putExtra("Path", doc.getAbsolutePath())).setup().get();
        // Instead of loading a URL, the preview is expected to finish by itself and show an error
        // toast.
        waitFor(preview::isFinishing);
        assertEquals("文档有误", ShadowToast.getTextOfLatestToast());
    }

    /** The PDF import shows its loading view twice (button, then conversion); one hide clears both. */
    @Test
    public void aSecondLoadingViewReplacesTheFirst() {
        DocImpActivity imp = Robolectric.buildActivity(DocImpActivity.class,
                new Intent(App.getContext(), DocImpActivity.class).putExtra("Type", "Pdf")).setup().get();
        // The dialog from the first call is kept in first, so the test can show that the single
        // hideLoading after the second call also dismisses it.
        imp.showLoadingC();
        Dialog first = ShadowDialog.getLatestDialog();
        imp.showLoadingC();
        imp.hideLoading();
        assertFalse(first.isShowing());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void pdfIsListedAndOpensThePdfPreview() throws Exception {
        File pdf = new File(root, "Download/contract.pdf");
        pdf.getParentFile().mkdirs();
        // Builds a two-page PDF of 200 by 300 points with iText; close must run so the writer
        // flushes the file before the scan reads it.
        Document document = new Document(new Rectangle(200, 300));
        PdfWriter.getInstance(document, new FileOutputStream(pdf));
        document.open();
        document.add(new Paragraph("Page one"));
        document.newPage();
        document.add(new Paragraph("Page two"));
        document.close();
        // A 1024-byte .doc in the same folder checks that the Pdf type leaves out Word files.
        write(new File(root, "Download/report.doc"), new byte[1024]);
        DocImpActivity imp = openImport("Pdf");
        assertEquals(Arrays.asList("contract.pdf"), listed(imp));

        Intent toPreview = click(imp, "contract.pdf");
        assertEquals(PreviewPdfActivity.class.getName(), toPreview.getComponent().getClassName());
        assertEquals(pdf.getAbsolutePath(), toPreview.getStringExtra("Path"));
        assertTrue(imp.isFinishing());
    }

    @Test
    public void scanPictureIsSavedRotatedForTheBackCameraAndOpensCrop() throws Exception {
        // The back camera reports orientation 90, which is why the 40 by 20 JPEG is expected back
        // as 20 by 40.
        backAndFrontCameras();
        DocScanActivity scan = Robolectric.buildActivity(DocScanActivity.class).setup().get();
        // Clicking and idling lets the activity open the shadow camera and call takePicture on it.
        scan.findViewById(R.id.qib_take_photo).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The activity's mCamera field and the JPEG callback stored on that camera are read by
        // reflection, and the callback is invoked directly with a 40 by 20 JPEG.
        Camera camera = ReflectionHelpers.getField(scan, "mCamera");
        Camera.PictureCallback jpegCallback = ReflectionHelpers.getField(camera, "mJpegCallback");
        jpegCallback.onPictureTaken(jpeg(40, 20), camera);
        // The confirm button turning visible shows the picture was accepted.
        assertEquals(View.VISIBLE, scan.findViewById(R.id.qib_sure).getVisibility());

        scan.findViewById(R.id.qib_sure).performClick();
        // The picture is written before CropActivity is started, so the test waits until a started
        // activity appears.
        waitFor(() -> shadowOf(scan).peekNextStartedActivity() != null);
        Intent toCrop = shadowOf(scan).getNextStartedActivity();
        assertEquals(CropActivity.class.getName(), toCrop.getComponent().getClassName());
        File saved = new File(toCrop.getStringExtra("Path"));
        // The file lands directly in the app's image folder.
        assertEquals(App.getContext().getImgPath(), saved.getParent());
        Bitmap picture = BitmapFactory.decodeFile(saved.getAbsolutePath());
        // Width and height are swapped from 40 by 20, the quarter turn that the back camera's
        // orientation calls for.
        assertEquals(20, picture.getWidth());
        assertEquals(40, picture.getHeight());
        assertTrue(scan.isFinishing());
    }

    @Test
    public void importScanKeepsBigDocFilesAndOnlyTheAppsOwnTxt() throws Exception {
        // Sizes straddle 512 bytes: the 511-byte small.doc is dropped and the 512-byte BIG.DOC is
        // kept, so the test expects case-insensitive extension matching and a limit that includes
        // 512.
        write(new File(root, "a/small.doc"), new byte[511]);
        write(new File(root, "a/BIG.DOC"), new byte[512]);
        // The .docx, the file under a folder whose name starts with a dot, and other.txt outside
        // the app's documents folder are all expected to stay out of the lists.
        write(new File(root, "a/new.docx"), new byte[2048]);
        write(new File(root, "a/.hidden/secret.doc"), new byte[2048]);
        write(new File(root, "a/other.txt"), new byte[2048]);
        write(new File(root, "a/scan.pdf"), new byte[2048]);
        // Only 3 bytes, yet it is expected to be listed: a .txt in the app's own documents folder
        // is exempt from the size limit.
        write(new File(App.getContext().getDocumentsPath(), "tiny.txt"), new byte[3]);
        // The Word type yields BIG.DOC and tiny.txt, and the Pdf type yields only scan.pdf.
        assertEquals(Arrays.asList("BIG.DOC", "tiny.txt"), listed(openImport("Word")));
        assertEquals(Arrays.asList("scan.pdf"), listed(openImport("Pdf")));
    }

    @Test
    public void cameraRotationFollowsOrientationAndMirrorsTheFrontCamera() {
        backAndFrontCameras();
        // A 4 by 2 bitmap with one red pixel at the top-left, so where that pixel ends up reveals
        // the transform.
        Bitmap src = Bitmap.createBitmap(4, 2, Bitmap.Config.ARGB_8888);
        src.setPixel(0, 0, Color.RED);
        // Back camera at 90 degrees: the bitmap becomes 2 by 4 and the pixel moves from (0,0) to
        // (1,0), the top-right corner, as a clockwise quarter turn places it (x becomes
        // height-1-y, which is 1).
        Bitmap back = BitmapUtils.setTakePicktrueOrientation(Camera.CameraInfo.CAMERA_FACING_BACK, src);
        assertEquals(2, back.getWidth());
        assertEquals(Color.RED, back.getPixel(1, 0));
        // Front camera at 0 degrees keeps 4 by 2, but the pixel lands at (3,0), a horizontal
        // mirror that maps x to width-1-x.
        Bitmap front = BitmapUtils.setTakePicktrueOrientation(Camera.CameraInfo.CAMERA_FACING_FRONT, src);
        assertEquals(4, front.getWidth());
        assertEquals(Color.RED, front.getPixel(3, 0));
    }

    /**
     * Registers one back camera with orientation 90 and one front camera with orientation 0, using
     * their facing constants as camera ids.
     */
    private static void backAndFrontCameras() {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        ShadowCamera.addCameraInfo(Camera.CameraInfo.CAMERA_FACING_BACK, back);
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        front.orientation = 0;
        ShadowCamera.addCameraInfo(Camera.CameraInfo.CAMERA_FACING_FRONT, front);
    }

    /**
     * Blocks until the list has an adapter with at least one item, so a type that finds no files
     * ends in the timeout AssertionError rather than an empty list.
     */
    private static DocImpActivity openImport(String type) throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DocImpActivity.class).putExtra("Type", type);
        DocImpActivity imp = Robolectric.buildActivity(DocImpActivity.class, intent).setup().get();
        RecyclerView list = imp.findViewById(R.id.recycler_doc);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        return imp;
    }

    /**
     * Returns the adapter's own File list in adapter order, which click relies on for positions.
     */
    private static List<File> docs(DocImpActivity imp) {
        return ((DocImpAdapter) ((RecyclerView) imp.findViewById(R.id.recycler_doc)).getAdapter()).getData();
    }

    /**
     * Sorting makes the assertions independent of scan order; sort(null) uses natural String
     * order, which puts upper case first, e.g. BIG.DOC before tiny.txt.
     */
    private static List<String> listed(DocImpActivity imp) {
        List<String> names = new ArrayList<>();
        for (File f : docs(imp)) names.add(f.getName());
        names.sort(null);
        return names;
    }

    private static Intent click(DocImpActivity imp, String name) {
        RecyclerView list = imp.findViewById(R.id.recycler_doc);
        // Measures and lays out the list at 720 by 1280 pixels; without layout no view holders
        // exist and findViewHolderForAdapterPosition returns null.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);
        // Linear search by file name; a name that is not listed runs past the end and throws
        // IndexOutOfBoundsException.
        int position = 0;
        while (!docs(imp).get(position).getName().equals(name)) position++;
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        // Idling runs the work posted by the click before the started Intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(imp).getNextStartedActivity();
    }

    /**
     * Creates the parent folders first, then returns the same File so calls can be chained.
     */
    private static File write(File file, byte[] bytes) throws Exception {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), bytes);
        return file;
    }

    /**
     * Encodes a solid blue w by h bitmap as JPEG at quality 90, giving the bytes the picture
     * callback receives.
     */
    private static byte[] jpeg(int w, int h) {
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /** A Word 97 file: FIB, one text piece, one character run and one section laid by hand, then rewritten by HWPF. */
    private static byte[] wordDoc(String text) throws Exception {
        // The text starts at byte 1024 of the 2048-byte main stream, one byte per character in
        // ISO-8859-1, so n characters fill bytes 1024 to 1023+n; for Hello Word plus a carriage
        // return, n is 11.
        int textFc = 1024, n = text.length();
        ByteBuffer main = ByteBuffer.allocate(2048).order(ByteOrder.LITTLE_ENDIAN);
        main.putShort(0, (short) 0xA5EC).putShort(2, (short) 0xC1).putShort(32, (short) 14)
                .putShort(62, (short) 22).putInt(76, n).putShort(152, (short) 0x5D);
        main.position(textFc);
        main.put(text.getBytes(StandardCharsets.ISO_8859_1));
        main.putInt(1536, textFc).putInt(1540, textFc + n).put(2047, (byte) 1);
        ByteBuffer table = ByteBuffer.allocate(1024).order(ByteOrder.LITTLE_ENDIAN);
        table.put(0, (byte) 2).putInt(1, 16).putInt(5, 0).putInt(9, n).putInt(15, (textFc * 2) | 0x40000000);
        table.putInt(40, textFc).putInt(44, textFc + n).putInt(48, 3);
        table.putInt(60, 0).putInt(64, n).putInt(70, -1);
        table.putShort(100, (short) 18);
        // Each row holds an index, an offset into table and a length; offsets 0, 40, 60 and 100
        // point at the blocks written above.
        int[][] fcLcb = {{33, 0, 21}, {12, 40, 12}, {6, 60, 20}, {1, 100, 20}, {31, 200, DOPAbstractType.getSize()}, {15, 900, 4}};
        // Each pair is written 8 bytes after the previous index's pair, starting at byte 154, so
        // index 33 lands at 418 and 422 and index 1 at 162 and 166.
        for (int[] f : fcLcb) main.putInt(154 + f[0] * 8, f[1]).putInt(158 + f[0] * 8, f[2]);
        // Both byte arrays become streams of a fresh POIFS container under the names HWPF reads.
        POIFSFileSystem fs = new POIFSFileSystem();
        fs.createDocument(new ByteArrayInputStream(main.array()), "WordDocument");
        fs.createDocument(new ByteArrayInputStream(table.array()), "0Table");
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        fs.writeFilesystem(raw);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Parsing the raw container with HWPFDocument and writing it back gives the bytes the
        // tests store, in the form HWPF itself writes.
        new HWPFDocument(new ByteArrayInputStream(raw.toByteArray())).write(out);
        return out.toByteArray();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Ten-second wall-clock deadline from the first check; each miss drains the main looper
        // and sleeps 20 ms so time passes for work that an idle alone does not finish.
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            // Fails with an AssertionError instead of hanging when the condition never holds.
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
