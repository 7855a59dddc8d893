// Stand-in for SmartTable com.github.huangyanbin:SmartTable (not served): measures and draws text of several lines.
package com.bin.david.form.utils;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

public class DrawUtils {
    public static int getMultiTextWidth(Paint paint, String[] values) {
        int width = 0;
        for (String value : values) {
            width = Math.max(width, (int) Math.ceil(paint.measureText(value)));
        }
        return width;
    }

    public static int getMultiTextHeight(Paint paint, String[] values) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        return (int) Math.ceil(fm.descent - fm.ascent) * values.length;
    }

    /** Lines are centred vertically in rect; x follows the paint's text align. */
    public static void drawMultiText(Canvas c, Paint paint, Rect rect, String[] values) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        float lineHeight = fm.descent - fm.ascent;
        float top = rect.centerY() - lineHeight * values.length / 2f;
        float x;
        if (paint.getTextAlign() == Paint.Align.CENTER) {
            x = rect.centerX();
        } else if (paint.getTextAlign() == Paint.Align.RIGHT) {
            x = rect.right;
        } else {
            x = rect.left;
        }
        for (int i = 0; i < values.length; i++) {
            c.drawText(values[i], x, top + i * lineHeight - fm.ascent, paint);
        }
    }
}
