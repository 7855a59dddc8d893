// Stand-in for SmartTable com.github.huangyanbin:SmartTable (not served): the table's look (paddings, sequences, grid, backgrounds, paint, zoom).
package com.bin.david.form.core;

import android.graphics.Paint;

import com.bin.david.form.data.CellInfo;
import com.bin.david.form.data.format.bg.BaseBackgroundFormat;
import com.bin.david.form.data.format.bg.ICellBackgroundFormat;
import com.bin.david.form.data.format.draw.LeftTopDrawFormat;
import com.bin.david.form.data.style.LineStyle;

public class TableConfig {
    boolean fixedXSequence;
    boolean fixedYSequence;
    boolean showTableTitle = true;
    int horizontalPadding = 10;
    int columnTitleHorizontalPadding = 10;
    int verticalPadding = 10;
    int textSize = 36;
    BaseBackgroundFormat xSequenceBackground;
    BaseBackgroundFormat ySequenceBackground;
    int leftAndTopBackgroundColor;
    LineStyle sequenceGridStyle = new LineStyle();
    LineStyle contentGridStyle = new LineStyle();
    LeftTopDrawFormat leftTopDrawFormat;
    ICellBackgroundFormat<CellInfo> contentCellBackgroundFormat;
    float zoom = 1f;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public TableConfig setFixedXSequence(boolean fixed) {
        fixedXSequence = fixed;
        return this;
    }

    public TableConfig setFixedYSequence(boolean fixed) {
        fixedYSequence = fixed;
        return this;
    }

    public TableConfig setShowTableTitle(boolean show) {
        showTableTitle = show;
        return this;
    }

    public TableConfig setHorizontalPadding(int padding) {
        horizontalPadding = padding;
        return this;
    }

    public TableConfig setColumnTitleHorizontalPadding(int padding) {
        columnTitleHorizontalPadding = padding;
        return this;
    }

    public TableConfig setXSequenceBackground(BaseBackgroundFormat format) {
        xSequenceBackground = format;
        return this;
    }

    public TableConfig setYSequenceBackground(BaseBackgroundFormat format) {
        ySequenceBackground = format;
        return this;
    }

    public TableConfig setLeftAndTopBackgroundColor(int color) {
        leftAndTopBackgroundColor = color;
        return this;
    }

    public TableConfig setSequenceGridStyle(LineStyle style) {
        sequenceGridStyle = style;
        return this;
    }

    public TableConfig setLeftTopDrawFormat(LeftTopDrawFormat format) {
        leftTopDrawFormat = format;
        return this;
    }

    public TableConfig setContentCellBackgroundFormat(ICellBackgroundFormat<CellInfo> format) {
        contentCellBackgroundFormat = format;
        return this;
    }

    public ICellBackgroundFormat<CellInfo> getContentCellBackgroundFormat() {
        return contentCellBackgroundFormat;
    }

    public Paint getPaint() {
        return paint;
    }

    public float getZoom() {
        return zoom;
    }

    /** Default text size in px, before zoom. */
    public int getTextSize() {
        return textSize;
    }
}
