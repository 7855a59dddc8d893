// Stand-in for SmartTable com.github.huangyanbin:SmartTable (not served): draws an image in the corner where the two sequences meet.
package com.bin.david.form.data.format.draw;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;

import com.bin.david.form.core.TableConfig;

public abstract class LeftTopDrawFormat {
    private Bitmap bitmap;

    protected abstract int getResourceID();

    protected abstract Context getContext();

    public void draw(Canvas c, Rect rect, TableConfig config) {
        if (bitmap == null) {
            bitmap = BitmapFactory.decodeResource(getContext().getResources(), getResourceID());
        }
        if (bitmap != null) {
            c.drawBitmap(bitmap, null, rect, config.getPaint());
        }
    }
}
