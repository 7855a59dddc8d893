/*
 * Bitmap helpers for saving, loading, combining and PDF export. The save overloads funnel into
 * saveBitmap, which compresses to a named file in a folder (the app image folder by default) with
 * a generated IMG_ name and can ask MediaUtils to refresh the media library. Loading reads EXIF
 * orientation through readPictureDegree and turns the bitmap with a Matrix. toPdf scales one image
 * to the page content width and cuts taller results into page-height strips via pageImg, each
 * saved as a JPEG in the app cache temp folder. Each strip then becomes its own iText page;
 * toPdfOld does the same per image for a list.
 */
package com.velvivan.signature.fast.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.util.Log;
import android.util.Size;
import android.view.View;
import android.webkit.WebView;

import androidx.exifinterface.media.ExifInterface;

import com.doris.media.picker.utils.MediaUtils;
import com.velvivan.signature.fast.App;
import com.velvivan.signature.fast.R;
import com.velvivan.signature.fast.entity.PdfSignModel;
import com.itextpdf.text.Document;
import com.itextpdf.text.Image;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.RectangleReadOnly;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.litepal.LitePal;

/**
 * 图片工具类
 */
public class ImageUtils {

    private static final String TAG = "ImageUtils";

    /**
     * 以PNG方式保存
     *
     * @param baseActivity
     * @param bitmap
     */
    public static String saveBitmapPNG(Context baseActivity, Bitmap bitmap) {
        // Uses the app image folder and a generated PNG name, and refreshes the media library.
        return saveBitmapPNG(baseActivity, bitmap, App.getContext().getImgPath());
    }

    public static String saveBitmapPNG(Context baseActivity, Bitmap bitmap, String path) {
        return saveBitmap(baseActivity, bitmap, Bitmap.CompressFormat.PNG, path, getPngName(), 100);
    }

    public static String saveBitmapPNG(Context baseActivity, Bitmap bitmap, String path, String fileName) {
        // Passes refreshMedia true, so it behaves like the six-argument saveBitmap with a
        // caller-chosen name.
        return saveBitmap(baseActivity, bitmap, Bitmap.CompressFormat.PNG, path, fileName, 100, true);
    }

    public static String getPngName() {
        // The name takes the date_time_random shape from FileUtils, for example
        // IMG_yyyyMMdd_HHmmss_NNNNN.png.
        return "IMG_" + FileUtils.getRandomFileName() + ".png";
    }

    /**
     * 以JPG方式保存
     *
     * @param baseActivity
     * @param bitmap
     */
    public static String saveBitmapJPG(Context baseActivity, Bitmap bitmap) {
        return saveBitmapJPG(baseActivity, bitmap, App.getContext().getImgPath());
    }

    public static String saveBitmapJPG(Context baseActivity, Bitmap bitmap, String path) {
        return saveBitmap(baseActivity, bitmap, Bitmap.CompressFormat.JPEG, path, getJpgName(), 100);
    }

    public static String saveBitmapJPG(Context baseActivity, Bitmap bitmap, String path, String fileName) {
        return saveBitmap(baseActivity, bitmap, Bitmap.CompressFormat.JPEG, path, fileName, 100);
    }

    public static String getJpgName() {
        return "IMG_" + FileUtils.getRandomFileName() + ".jpg";
    }

    /**
     * 保存图片，可选刷新媒体库
     *
     * @param baseActivity
     * @param bitmap
     * @param format
     * @param path
     * @param fileName
     * @param quality
     * @param refreshMedia true刷新媒体库，false不刷新
     */
    public static String saveBitmap(Context baseActivity, Bitmap bitmap, Bitmap.CompressFormat format,
                                    String path, String fileName, int quality, boolean refreshMedia) {
        // The folder must already exist, since nothing here creates it. Compression or write
        // errors are only printed and the absolute path is still returned, so a returned path does
        // not prove the file was written.
        File file = new File(path, fileName);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(format, quality, out);
            out.flush();
        } catch (Exception e) {
            e.printStackTrace();
        }
        String absolutePath = file.getAbsolutePath();
        if (refreshMedia) {
            MediaUtils.refreshSystemMedia(baseActivity, absolutePath);
        }
        logD("saveBitmap(): ", absolutePath);
        return absolutePath;
    }

    //保存文件，已存在时不覆盖
    public static boolean saveBitmap(Bitmap bm, String filePath) {
        File file = new File(filePath);
        // An existing file counts as success and is left as it is, so the bitmap is not written.
        // For PNG the quality value 90 is ignored because the format is lossless.
        if (file.exists()) {
            return true;
        }
        try (FileOutputStream fos = new FileOutputStream(file)) {
            bm.compress(Bitmap.CompressFormat.PNG, 90, fos);
            fos.flush();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 保存图片，刷新媒体库
     *
     * @param baseActivity
     * @param bitmap
     * @param format
     * @param path
     * @param fileName
     * @param quality
     */
    public static String saveBitmap(Context baseActivity, Bitmap bitmap, Bitmap.CompressFormat format, String path, String fileName, int quality) {
        // Behaves like the seven-argument version with refreshMedia fixed to true.
        File file = new File(path, fileName);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(format, quality, out);
            out.flush();
        } catch (Exception e) {
            e.printStackTrace();
        }
        String absolutePath = file.getAbsolutePath();
        MediaUtils.refreshSystemMedia(baseActivity, absolutePath);
        logD("saveBitmap(): ", absolutePath);
        return absolutePath;
    }

    public static int[] getImageSize(String filepath) {
        // The 200 x 200 defaults are always overwritten by the bounds-only decode, which reports
        // -1 for both sides when the file cannot be decoded.
        int[] imageSize = new int[]{200, 200};
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;// 只是解码图片边缘
        BitmapFactory.decodeFile(filepath, options);
        imageSize[0] = options.outWidth;
        imageSize[1] = options.outHeight;
        int rotate = 1;
        try {
            ExifInterface exif = new ExifInterface(filepath);
            rotate = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        } catch (IOException e) {
            rotate = ExifInterface.ORIENTATION_NORMAL;
            e.printStackTrace();
        }

        // The 90 and 270 degree tags mean the stored pixels are sideways, so width and height are
        // swapped to give the displayed size. For example, a stored 4000 x 3000 photo tagged 90
        // returns {3000, 4000}.
        if (rotate == ExifInterface.ORIENTATION_ROTATE_90 || rotate == ExifInterface.ORIENTATION_ROTATE_270) {// 竖屏旋转90 或270度
            imageSize[0] = options.outHeight;
            imageSize[1] = options.outWidth;
        }
        return imageSize;
    }

    /**
     * 获取指定view的bitmap
     *
     * @param view
     * @return
     */
    public static Bitmap getViewBitmap(View view) {

        // The view must already be laid out, because zero width or height makes createBitmap throw
        // IllegalArgumentException. The canvas is not pre-filled, so transparent parts of the view
        // stay transparent.
        Bitmap returnedBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        /** 获得视图的画布 **/
        Canvas canvas = new Canvas(returnedBitmap);
        /** 把视图画在画布上 **/
        view.draw(canvas);
        /** 返回带有View内容的位图 **/
        return returnedBitmap;
    }

    public static Bitmap captureWebView(WebView view, int width, int height) {

        // The canvas is filled white before drawing, so transparent web content comes out white.
        // Content beyond the caller's width and height is cut off.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);

        view.draw(canvas);
        return bitmap;

    }

    /**
     * 获取旋转好角度的图片
     *
     * @param bitmapPath
     * @return
     */
    public static Bitmap getBitmap(String bitmapPath) {
        // A sample size of 2 decodes at half width and half height, a quarter of the pixels. For
        // example, 4000 x 3000 becomes 2000 x 1500 before rotation.
        return getBitmap(bitmapPath, 2);
    }

    /**
     * 获取指定配置的图片
     *
     * @param bitmapPath
     * @param inSampleSize
     * @return
     */
    public static Bitmap getBitmap(String bitmapPath, int inSampleSize) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // 只解析图片的大小
            options.inJustDecodeBounds = true;

            BitmapFactory.decodeFile(bitmapPath, options);
            // 缩小显示倍数
            options.inSampleSize = inSampleSize;
            // inJustDecodeBounds must be reset to false, or the next decode would return null with
            // only the sizes filled in.
            options.inJustDecodeBounds = false;
            Bitmap bitmap = BitmapFactory.decodeFile(bitmapPath, options);

            if (null == bitmap) {
                return null;
            }
            // 旋转角度
            int degress = readPictureDegree(bitmapPath);
            // EXIF is read from the path because the decoded bitmap carries no orientation.
            // Rotation runs even at 0 degrees, which returns the createBitmap result for an
            // identity matrix.
            bitmap = rotateBitmap(bitmap, degress);
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 从文件获取Bitmap（不旋转）
     *
     * @param file 文件
     * @return Bitmap，文件不存在时为null
     */
    public static Bitmap getBitmapFromFile(File file) {
        return getBitmapFromFile(file, false);
    }

    /**
     * 从文件获取Bitmap，可选转正
     *
     * @param file 文件
     * @return Bitmap，文件不存在或内存不足时为null
     */
    public static Bitmap getBitmapFromFile(File file, boolean rotate) {
        try {
            if (file == null || !file.exists()) {
                return null;
            }
            // decodeFile returns null for content it cannot decode. Only OutOfMemoryError is
            // caught, which maps a too-large image to null.
            Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
            if (rotate) {
                int degree = readPictureDegree(file.getPath());
                // Rotation happens only for a nonzero EXIF degree, so an upright image keeps the
                // bitmap as decoded.
                if (degree != 0) {
                    // 旋转图片
                    Matrix m = new Matrix();
                    m.postRotate(degree);
                    bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                            bitmap.getHeight(), m, true);
                }
            }
            return bitmap;
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 读取图片属性：旋转的角度
     *
     * @param path 图片绝对路径
     * @return degree旋转的角度
     */
    public static int readPictureDegree(String path) {
        int degree = 0;
        try {
            ExifInterface exifInterface = new ExifInterface(path);

            // Only the three pure rotations map to degrees. Normal, mirrored and transposed
            // orientations, a missing tag, or an unreadable file all give 0.
            switch (exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
                default:
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return degree;
    }

    /**
     * 旋转图片
     *
     * @param bitmap  原图
     * @param degrees 原图旋转角度
     * @return rotaingBitmap 旋转后的图片
     */
    private static Bitmap rotateBitmap(Bitmap bitmap, int degrees) {
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // For 90 or 270 degrees the returned bitmap has width and height swapped, for example 2000
        // x 1500 becomes 1500 x 2000. filter true smooths the resampled pixels.
        return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix,
                true);
    }

    /**
     * 合成上下图片
     *
     * @param list
     * @return
     */
    public static Bitmap compositeBitmap(List<Bitmap> list) {

        // The output width is the widest input and the height is the sum of all heights. For
        // example, 100 x 50 above 80 x 30 gives 100 x 80, with the second image drawn at y 50.
        // Narrower images leave their right side transparent. The list must hold at least one
        // bitmap, since a 0 x 0 createBitmap throws.
        int count = list.size();
        int all_width = 0;
        int all_height = 0;

        for (int a = 0; a < count; a++) {
            int width = list.get(a).getWidth();
            int height = list.get(a).getHeight();
            // 最大宽度
            if (all_width < width) {
                all_width = width;
            }
            // 累加高度
            all_height = all_height + height;
        }
        // 以上计算多个小图片的宽高，然后创宽高和多图一样高的一个Bitmap对象
        Bitmap dst = Bitmap.createBitmap(all_width, all_height, Bitmap.Config.ARGB_8888);
        // 创建了一张高范围内的图片对象，接下来就是对每一个图片进行画像了
        Canvas canvas = new Canvas(dst);
        int high = 0;

        for (int b = 0; b < count; b++) {
            Bitmap TempBit = list.get(b);
            // Each source is copied and drawn at the left edge, and the running offset high then
            // moves down by its height.
            Bitmap newbt = Bitmap.createBitmap(TempBit, 0, 0, TempBit.getWidth(), TempBit.getHeight());
            canvas.drawBitmap(newbt, 0, high, null);

            high = high + TempBit.getHeight();
        }
        return dst;
    }

    /**
     * 图片转PDF
     *
     * @param path
     * @param newPath
     */
    public static String toPdf(String path, String newPath) {
        // Defaults are an A4 page with 20-point margins on each side, a content box of A4 minus 40
        // points each way, and a width target of 530 used in the scale percent.
        Document doc = new Document(PageSize.A4, 20, 20, 20, 20);
        Size pdfSize = new Size((int) PageSize.A4.getWidth() - 40, (int) PageSize.A4.getHeight() - 40);
        float presetImgHeight = 530f; //像素
        try {
            // A stored record for the same path overrides the defaults: its page size with no
            // margins, its scale size as the content box, and its page width as the width target.
            // Lookup errors are printed and the A4 defaults kept.
            PdfSignModel pdfSignModel = LitePal.where("path=?", path).findFirst(PdfSignModel.class);
            if (pdfSignModel != null) {
                presetImgHeight = pdfSignModel.getPageWidth(); //像素
                doc = new Document(new RectangleReadOnly(pdfSignModel.getPageWidth(), pdfSignModel.getPageHeight()), 0, 0, 0, 0);
                pdfSize = new Size(pdfSignModel.getScaleWidth(), pdfSignModel.getScaleHeight());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try (FileOutputStream pdfOut = new FileOutputStream(newPath)) {
            PdfWriter.getInstance(doc, pdfOut);  //创建PDF文档
            doc.open(); //打开文档
            ArrayList<String> tempList = new ArrayList<>();
            Bitmap temp = BitmapFactory.decodeFile(path);
            // ratio scales the decoded image so its width equals the content width while keeping
            // the aspect. For example, an image 1110 px wide against the default 555 gives 0.5.
            float ratio = pdfSize.getWidth() * 1.0f / temp.getWidth();
            Matrix matrix = new Matrix();
            matrix.setScale(ratio, ratio);
            temp = Bitmap.createBitmap(temp, 0, 0, temp.getWidth(), temp.getHeight(), matrix, true);
            // Taller results are cut into strips of content height. For example, height 2000 with
            // content height 800 gives strips at y 0, 800 and 1600 with heights 800, 800 and 400,
            // and minus reaches 0 after the third.
            if (temp.getHeight() > pdfSize.getHeight()) {
                int y = 0;
                int h = pdfSize.getHeight();
                int maxH = pdfSize.getHeight();
                int minus = temp.getHeight() - h;
                tempList.add(pageImg(temp, y, h));
                while (minus > 0) {
                    y += h;
                    h = Math.min(minus, pdfSize.getHeight());
                    tempList.add(pageImg(temp, y, h));
                    maxH = maxH + h;
                    minus = temp.getHeight() - maxH;
                }
            } else {
                // An image that fits is saved whole as a single temporary JPEG.
                String temppath = saveBitmapJPG(App.getContext(), temp, App.getContext().getCacheTempPath());
                tempList.add(temppath);
            }
            for (String filePath : tempList) {
                doc.newPage();
                Image image = Image.getInstance(filePath);
                image.setAlignment(Image.ALIGN_CENTER);
                // percent is round(target / content width * 100). With the A4 defaults,
                // 530/555*100 ≈ 95.49 rounds to 95. With a record it is page width / scale width,
                // for example 600/1200 gives 50, so a strip scaleWidth pixels wide spans the page
                // width.
                int percent = Math.round(presetImgHeight / pdfSize.getWidth() * 100);
                image.scalePercent(percent);
                doc.add(image);
            }

            // Closing the document finishes writing the PDF, and try-with-resources then closes
            // the file stream.
            doc.close();
        } catch (Exception e) {
            e.printStackTrace();
            // A half-written PDF is removed, so it is not returned.
            new File(newPath).delete();
        }

        File file = new File(newPath);
        // Null when no output file exists, as after a failed build.
        if (!file.exists()) {
            file.deleteOnExit();
            return null;
        }
        return file.getPath();
    }

    private static String pageImg(Bitmap bitmap, int y, int h) {
        // Crops full-width rows from y to y+h-1, so y+h must not exceed the bitmap height. The
        // strip loop keeps this by capping h at the remaining height.
        Bitmap temp = Bitmap.createBitmap(bitmap, 0, y, bitmap.getWidth(), h);
        return saveBitmapJPG(App.getContext(), temp, App.getContext().getCacheTempPath());
    }

    /**
     * 图片转PDF 原算法
     *
     * @param pathList
     * @param newPath
     */
    public static String toPdfOld(ArrayList<String> pathList, String newPath) {
        // Uses a fixed A4 page with a 530 width target. Fitting images are added from their
        // original files, so iText sizes them from the source pixels rather than the scaled
        // bitmap. Taller images are split into strips as in toPdf.
        Document doc = new Document(PageSize.A4, 20, 20, 20, 20);
        Size pdfSize = new Size((int) PageSize.A4.getWidth() - 40, (int) PageSize.A4.getHeight() - 40);
        try {
            PdfWriter.getInstance(doc, new FileOutputStream(newPath));  //创建PDF文档
            doc.open(); //打开文档
            ArrayList<String> tempList = new ArrayList<>();
            for (int i = 0; i < pathList.size(); i++) {
                String path = pathList.get(i);
                Bitmap temp = BitmapFactory.decodeFile(path);
                float ratio = pdfSize.getWidth() * 1.0f / temp.getWidth();
                Matrix matrix = new Matrix();
                matrix.setScale(ratio, ratio);
                temp = Bitmap.createBitmap(temp, 0, 0, temp.getWidth(), temp.getHeight(), matrix, true);
                if (temp.getHeight() > pdfSize.getHeight()) {
                    // Before each tall image the strip list is emptied and its files deleted, so
                    // only the latest tall image's strips remain afterwards.
                    for (String filePath : tempList) {
                        FileUtils.deleteFile(filePath);
                    }
                    tempList.clear();
                    int y = 0;
                    int h = pdfSize.getHeight();
                    int maxH = pdfSize.getHeight();
                    int minus = temp.getHeight() - h;
                    tempList.add(pageImg(temp, y, h));
                    while (minus > 0) {
                        y += h;
                        h = Math.min(minus, pdfSize.getHeight());
                        tempList.add(pageImg(temp, y, h));
                        maxH = maxH + h;
                        minus = temp.getHeight() - maxH;
                    }
                    for (String filePath : tempList) {
                        doc.newPage();
                        Image image = Image.getInstance(filePath);
                        image.setAlignment(Image.ALIGN_CENTER);
                        int percent = Math.round(530f / pdfSize.getWidth() * 100);
                        image.scalePercent(percent);
                        doc.add(image);
                    }
                } else {
                    doc.newPage();
                    Image image = Image.getInstance(pathList.get(i));
                    image.setAlignment(Image.ALIGN_CENTER);
                    int percent = Math.round(530f / pdfSize.getWidth() * 100);
                    image.scalePercent(percent);
                    doc.add(image);
                }

            }
            doc.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Null means no output file exists.
        File file = new File(newPath);
        if (!file.exists()) {
            file.deleteOnExit();
            return null;
        } else {
            return file.getPath();
        }
    }

    /**
     * Joins the parts with no separator. A null or empty array logs an empty message.
     */
    private static void logD(String... message) {
        StringBuilder sb = new StringBuilder();
        if (message != null && message.length > 0) {
            for (String str : message) {
                sb.append(str);
            }
        }
        Log.d(TAG, sb.toString());
    }

    public static Bitmap getStickerScaleBitmap() {

        // Decodes the resource again on every call; the result is not cached.
        return BitmapFactory.decodeResource(App.getContext().getResources(), R.drawable.sticker_scale);
    }

    public static Bitmap getStickerDeleteBitmap() {

        return BitmapFactory.decodeResource(App.getContext().getResources(), R.drawable.sticker_delete);
    }

    /**
     * Scales a drawable resource to a square 2*res pixels on each side, whatever its aspect. For
     * example, res 24 gives 48 x 48.
     */
    public static Bitmap getmipmc(int id, int res) {
        Bitmap iconRotate = BitmapFactory.decodeResource(App.getContext().getResources(), id);
        int w = iconRotate.getWidth();
        int h = iconRotate.getHeight();
        res=2*res;
        Matrix matrix = new Matrix();
        matrix.postScale((float) res / (float) w, (float) res / (float) h);
        iconRotate = Bitmap.createBitmap(iconRotate, 0, 0, w, h, matrix, true);
        return iconRotate;
    }
}
