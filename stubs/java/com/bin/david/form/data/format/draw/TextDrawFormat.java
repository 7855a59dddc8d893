// Stand-in for SmartTable com.github.huangyanbin:SmartTable (not served): measures and draws a cell's (multi-line) text.
package com.bin.david.form.data.format.draw;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import com.bin.david.form.core.TableConfig;
import com.bin.david.form.data.CellInfo;
import com.bin.david.form.data.column.Column;
import com.bin.david.form.data.format.bg.ICellBackgroundFormat;
import com.bin.david.form.utils.DrawUtils;

public class TextDrawFormat<T> implements IDrawFormat<T> {

    @Override
    public int measureWidth(Column<T> column, int position, TableConfig config) {
        config.getPaint().setTextSize(config.getTextSize());
        return DrawUtils.getMultiTextWidth(config.getPaint(), getSplitString(column.format(position)));
    }

    @Override
    public int measureHeight(Column<T> column, int position, TableConfig config) {
        config.getPaint().setTextSize(config.getTextSize());
        return DrawUtils.getMultiTextHeight(config.getPaint(), getSplitString(column.format(position)));
    }

    @Override
    public void draw(Canvas c, Rect rect, CellInfo<T> cellInfo, TableConfig config) {
        Paint paint = config.getPaint();
        setTextPaint(config, cellInfo, paint);
        drawText(c, cellInfo.value, rect, paint);
    }

    protected void drawText(Canvas c, String value, Rect rect, Paint paint) {
        DrawUtils.drawMultiText(c, paint, rect, getSplitString(value));
    }

    public void setTextPaint(TableConfig config, CellInfo<T> cellInfo, Paint paint) {
        paint.reset();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setColor(Color.BLACK);
        paint.setTextSize(config.getTextSize() * config.getZoom());
        ICellBackgroundFormat<CellInfo> bg = config.getContentCellBackgroundFormat();
        if (bg != null) {
            paint.setColor(bg.getTextColor(cellInfo));
        }
    }

    protected String[] getSplitString(String value) {
        return value == null ? new String[]{""} : value.split("\n");
    }
}
