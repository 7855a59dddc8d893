// Stand-in for PdfViewPager (es.voghdev.pdfviewpager, not served): holds the bitmaps of rendered pages.
package es.voghdev.pdfviewpager.library.adapter;

import android.graphics.Bitmap;

public interface BitmapContainer {

    Bitmap get(int position);

    void clear();
}
