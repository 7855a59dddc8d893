// Stand-in for SmartTable com.github.huangyanbin:SmartTable (not served): a View that lays out and draws a grid table with letter/number sequences, zoom, scroll and cell clicks.
package com.bin.david.form.core;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.bin.david.form.data.CellInfo;
import com.bin.david.form.data.column.Column;
import com.bin.david.form.data.format.bg.BaseBackgroundFormat;
import com.bin.david.form.data.format.draw.IDrawFormat;
import com.bin.david.form.data.table.ArrayTableData;
import com.bin.david.form.utils.DensityUtils;

import java.util.List;

public class SmartTable<T> extends View {
    private final TableConfig config = new TableConfig();
    private final MatrixHelper matrixHelper = new MatrixHelper();
    private final CellInfo<T> cellInfo = new CellInfo<>();
    private final Rect rect = new Rect();
    private final Rect textRect = new Rect();
    private ArrayTableData<T> tableData;
    private ISelectFormat selectFormat;
    private boolean zoomEnabled;
    private float maxZoom = 1f;
    private float minZoom = 1f;
    /** Table units (unzoomed px): column lefts and row tops, each with one extra end entry. */
    private int[] colX = new int[1];
    private int[] rowY = new int[1];
    private int seqWidth;
    private int seqHeight;
    private int selectCol = -1;
    private int selectRow = -1;
    private GestureDetector gestureDetector;
    private ScaleGestureDetector scaleDetector;

    public SmartTable(Context context) {
        super(context);
        init(context);
    }

    public SmartTable(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SmartTable(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        config.textSize = DensityUtils.sp2px(context, 13);
        config.verticalPadding = DensityUtils.dp2px(context, 6);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                matrixHelper.translateX += dx;
                matrixHelper.translateY += dy;
                invalidate();
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return clickCell(e.getX(), e.getY());
            }
        });
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float z = matrixHelper.zoom;
                float nz = Math.max(minZoom, Math.min(maxZoom, z * detector.getScaleFactor()));
                // The table point under the focus stays under it.
                float tableX = (detector.getFocusX() - seqWidth * z + matrixHelper.translateX) / z;
                float tableY = (detector.getFocusY() - seqHeight * z + matrixHelper.translateY) / z;
                matrixHelper.zoom = nz;
                matrixHelper.translateX = tableX * nz + seqWidth * nz - detector.getFocusX();
                matrixHelper.translateY = tableY * nz + seqHeight * nz - detector.getFocusY();
                invalidate();
                return true;
            }
        });
    }

    public TableConfig getConfig() {
        return config;
    }

    public MatrixHelper getMatrixHelper() {
        return matrixHelper;
    }

    public void setZoom(boolean zoom, float maxZoom, float minZoom) {
        this.zoomEnabled = zoom;
        this.maxZoom = maxZoom;
        this.minZoom = minZoom;
    }

    public void setSelectFormat(ISelectFormat selectFormat) {
        this.selectFormat = selectFormat;
    }

    public void setTableData(ArrayTableData<T> tableData) {
        this.tableData = tableData;
        selectCol = -1;
        selectRow = -1;
        notifyDataChanged();
    }

    /** Measures every cell again (text or size may have changed) and redraws. */
    public void notifyDataChanged() {
        if (tableData != null) {
            measureTable();
        }
        postInvalidate();
    }

    private void measureTable() {
        List<Column<T>> columns = tableData.getColumns();
        int rows = tableData.getLineSize();
        Paint paint = config.getPaint();
        paint.reset();
        paint.setTextSize(config.textSize);
        Paint.FontMetrics fm = paint.getFontMetrics();
        int hp = config.horizontalPadding;
        int vp = config.verticalPadding;
        seqHeight = (int) Math.ceil(fm.descent - fm.ascent) + 2 * vp;
        seqWidth = (int) Math.ceil(paint.measureText(String.valueOf(rows))) + 2 * hp;
        int[] heights = new int[rows];
        int[] xs = new int[columns.size() + 1];
        for (int c = 0; c < columns.size(); c++) {
            Column<T> column = columns.get(c);
            IDrawFormat<T> format = column.getDrawFormat();
            paint.setTextSize(config.textSize);
            int width = Math.max(tableData.getMinWidth(),
                    (int) Math.ceil(paint.measureText(columnName(c))) + 2 * config.columnTitleHorizontalPadding);
            for (int r = 0; r < column.getDatas().size(); r++) {
                width = Math.max(width, format.measureWidth(column, r, config) + 2 * hp);
                heights[r] = Math.max(heights[r], format.measureHeight(column, r, config) + 2 * vp);
            }
            xs[c + 1] = xs[c] + width;
        }
        int[] ys = new int[rows + 1];
        for (int r = 0; r < rows; r++) {
            ys[r + 1] = ys[r] + heights[r];
        }
        colX = xs;
        rowY = ys;
    }

    /** A, B, ... Z, AA, AB, ... */
    private static String columnName(int index) {
        StringBuilder sb = new StringBuilder();
        int i = index + 1;
        while (i > 0) {
            i--;
            sb.insert(0, (char) ('A' + i % 26));
            i /= 26;
        }
        return sb.toString();
    }

    private void clampTranslate() {
        float z = matrixHelper.zoom;
        float maxX = Math.max(0, (seqWidth + colX[colX.length - 1]) * z - getWidth());
        float maxY = Math.max(0, (seqHeight + rowY[rowY.length - 1]) * z - getHeight());
        matrixHelper.translateX = Math.max(0, Math.min(maxX, matrixHelper.translateX));
        matrixHelper.translateY = Math.max(0, Math.min(maxY, matrixHelper.translateY));
    }

    private int binarySearch(int[] edges, float value) {
        int lo = 0;
        int hi = edges.length - 2;
        while (lo < hi) {
            int mid = (lo + hi + 1) / 2;
            if (edges[mid] <= value) {
                lo = mid;
            } else {
                hi = mid - 1;
            }
        }
        return lo;
    }

    private boolean clickCell(float x, float y) {
        if (tableData == null || colX.length < 2 || rowY.length < 2) {
            return false;
        }
        clampTranslate();
        float z = matrixHelper.zoom;
        float tableX = (x - seqWidth * z + matrixHelper.translateX) / z;
        float tableY = (y - seqHeight * z + matrixHelper.translateY) / z;
        if (x < seqWidth * z || y < seqHeight * z || tableX >= colX[colX.length - 1] || tableY >= rowY[rowY.length - 1]) {
            return false;
        }
        int col = binarySearch(colX, tableX);
        int row = binarySearch(rowY, tableY);
        Column<T> column = tableData.getColumns().get(col);
        if (row >= column.getDatas().size()) {
            return false;
        }
        selectCol = col;
        selectRow = row;
        invalidate();
        ArrayTableData.OnItemClickListener<T> listener = tableData.getOnItemClickListener();
        if (listener != null) {
            listener.onClick(column, column.format(row), column.getDatas().get(row), col, row);
        }
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (zoomEnabled) {
            scaleDetector.onTouchEvent(event);
        }
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN && getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        gestureDetector.onTouchEvent(event);
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (tableData == null || colX.length < 2) {
            return;
        }
        clampTranslate();
        float z = matrixHelper.zoom;
        config.zoom = z;
        float tx = matrixHelper.translateX;
        float ty = matrixHelper.translateY;
        int sw = (int) (seqWidth * z);
        int sh = (int) (seqHeight * z);
        int width = getWidth();
        int height = getHeight();
        // Screen origin of the first cell.
        float ox = sw - tx;
        float oy = sh - ty;
        Paint paint = config.getPaint();
        List<Column<T>> columns = tableData.getColumns();
        int lastCol = columns.size() - 1;
        int lastRow = rowY.length - 2;
        int c0 = binarySearch(colX, Math.max(0, tx / z));
        int c1 = binarySearch(colX, (tx + width) / z);
        int r0 = binarySearch(rowY, Math.max(0, ty / z));
        int r1 = lastRow < 0 ? -1 : binarySearch(rowY, (ty + height) / z);
        int hp = (int) (config.horizontalPadding * z);
        int vp = (int) (config.verticalPadding * z);

        Rect showRect = new Rect(sw, sh, width, height);
        canvas.save();
        canvas.clipRect(showRect);
        for (int c = c0; c <= c1 && c <= lastCol; c++) {
            Column<T> column = columns.get(c);
            for (int r = r0; r <= r1 && r < column.getDatas().size(); r++) {
                cellRect(c, r, ox, oy, z, rect);
                cellInfo.set(column, column.getDatas().get(r), column.format(r), c, r);
                if (config.contentCellBackgroundFormat != null) {
                    paint.reset();
                    config.contentCellBackgroundFormat.drawBackground(canvas, rect, cellInfo, paint);
                }
                textRect.set(rect.left + hp, rect.top + vp, rect.right - hp, rect.bottom - vp);
                column.getDrawFormat().draw(canvas, textRect, cellInfo, config);
            }
        }
        // Content grid.
        paint.reset();
        config.contentGridStyle.fillPaint(paint);
        float right = Math.min(width, ox + colX[colX.length - 1] * z);
        float bottom = Math.min(height, oy + rowY[rowY.length - 1] * z);
        for (int c = c0; c <= c1 + 1 && c < colX.length; c++) {
            float x = ox + colX[c] * z;
            canvas.drawLine(x, sh, x, bottom, paint);
        }
        for (int r = r0; r <= r1 + 1 && r < rowY.length; r++) {
            float y = oy + rowY[r] * z;
            canvas.drawLine(sw, y, right, y, paint);
        }
        if (selectFormat != null && selectCol >= 0 && selectCol <= lastCol && selectRow >= 0 && selectRow <= lastRow) {
            cellRect(selectCol, selectRow, ox, oy, z, rect);
            paint.reset();
            paint.setAntiAlias(true);
            selectFormat.draw(canvas, rect, showRect, config);
        }
        canvas.restore();

        paint.reset();
        paint.setAntiAlias(true);
        paint.setTextSize(config.textSize * z);
        paint.setTextAlign(Paint.Align.CENTER);
        Paint.FontMetrics fm = paint.getFontMetrics();
        // Top sequence: column letters.
        float seqTop = config.fixedXSequence ? 0 : -ty;
        canvas.save();
        canvas.clipRect(sw, 0, width, sh);
        for (int c = c0; c <= c1 && c <= lastCol; c++) {
            rect.set((int) (ox + colX[c] * z), (int) seqTop, (int) (ox + colX[c + 1] * z), (int) (seqTop + sh));
            drawSequenceCell(canvas, rect, columnName(c), config.xSequenceBackground, paint, fm);
        }
        canvas.restore();
        // Left sequence: row numbers.
        float seqLeft = config.fixedYSequence ? 0 : -tx;
        canvas.save();
        canvas.clipRect(0, sh, sw, height);
        for (int r = r0; r <= r1; r++) {
            rect.set((int) seqLeft, (int) (oy + rowY[r] * z), (int) (seqLeft + sw), (int) (oy + rowY[r + 1] * z));
            drawSequenceCell(canvas, rect, String.valueOf(r + 1), config.ySequenceBackground, paint, fm);
        }
        canvas.restore();
        // Corner where the two sequences meet.
        rect.set(0, 0, sw, sh);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(config.leftAndTopBackgroundColor);
        canvas.drawRect(rect, paint);
        if (config.leftTopDrawFormat != null) {
            int inset = Math.min(sw, sh) / 4;
            rect.inset(inset, inset);
            config.leftTopDrawFormat.draw(canvas, rect, config);
        }
    }

    private void cellRect(int c, int r, float ox, float oy, float z, Rect out) {
        out.set((int) (ox + colX[c] * z), (int) (oy + rowY[r] * z), (int) (ox + colX[c + 1] * z), (int) (oy + rowY[r + 1] * z));
    }

    private void drawSequenceCell(Canvas canvas, Rect cell, String text, BaseBackgroundFormat bg,
                                  Paint paint, Paint.FontMetrics fm) {
        if (bg != null) {
            bg.drawBackground(canvas, cell, paint);
        }
        config.sequenceGridStyle.fillPaint(paint);
        canvas.drawRect(cell, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xFF666666);
        canvas.drawText(text, cell.centerX(), cell.centerY() - (fm.ascent + fm.descent) / 2, paint);
    }
}
