// Stand-in for PdfViewPager (es.voghdev.pdfviewpager, not served): a small ring of page-sized bitmaps
// (2 * offScreenSize + 1) reused by page position; clear() recycles them.
package es.voghdev.pdfviewpager.library.adapter;

import android.graphics.Bitmap;
import android.graphics.Color;

public class SimpleBitmapPool implements BitmapContainer {

    private final Bitmap[] bitmaps;
    private final int width;
    private final int height;

    public SimpleBitmapPool(PdfRendererParams params) {
        int offScreen = params != null ? params.getOffScreenSize() : 1;
        bitmaps = new Bitmap[2 * offScreen + 1];
        width = params != null && params.getWidth() > 0 ? params.getWidth() : 1;
        height = params != null && params.getHeight() > 0 ? params.getHeight() : 1;
    }

    @Override
    public Bitmap get(int position) {
        int index = position % bitmaps.length;
        Bitmap bitmap = bitmaps[index];
        if (bitmap == null || bitmap.isRecycled()) {
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmaps[index] = bitmap;
        }
        bitmap.eraseColor(Color.WHITE);
        return bitmap;
    }

    @Override
    public void clear() {
        for (int i = 0; i < bitmaps.length; i++) {
            if (bitmaps[i] != null) {
                bitmaps[i].recycle();
                bitmaps[i] = null;
            }
        }
    }
}
