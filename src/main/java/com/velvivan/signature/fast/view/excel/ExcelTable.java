/*
 * Shows a 26-column by 100-row spreadsheet grid on a SmartTable view, loads it from the first
 * sheet of an xls file with jxl, and writes it back out as an xls file. Every cell's text and
 * style live in the mData array of ExcelTabModel objects. loadDefaultData or loadFileData fills
 * that array, showData hands it to the table, and save reads it back out. Drawing goes through two
 * nested formatters: one paints each cell's background colour, and the other applies its font
 * size, colour, style and typeface and draws multi-line text. Cell taps are passed to an optional
 * OnItemClickListener set by the caller.
 */
package com.velvivan.signature.fast.view.excel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;

import com.bin.david.form.core.SmartTable;
import com.bin.david.form.core.TableConfig;
import com.bin.david.form.data.CellInfo;
import com.bin.david.form.data.column.Column;
import com.bin.david.form.data.format.bg.BaseBackgroundFormat;
import com.bin.david.form.data.format.bg.ICellBackgroundFormat;
import com.bin.david.form.data.format.draw.LeftTopDrawFormat;
import com.bin.david.form.data.format.draw.TextDrawFormat;
import com.bin.david.form.data.style.LineStyle;
import com.bin.david.form.data.table.ArrayTableData;
import com.bin.david.form.utils.DensityUtils;
import com.bin.david.form.utils.DrawUtils;
import com.velvivan.signature.fast.App;
import com.velvivan.signature.fast.R;
import com.velvivan.signature.fast.entity.ExcelTabModel;
import com.velvivan.signature.fast.entity.TypefaceModel;
import com.velvivan.signature.fast.util.FileUtils;

import java.io.FileInputStream;
import java.util.HashMap;
import java.util.Map;

import jxl.Cell;
import jxl.Sheet;
import jxl.Workbook;
import jxl.format.Alignment;
import jxl.format.Border;
import jxl.format.BorderLineStyle;
import jxl.format.CellFormat;
import jxl.format.Colour;
import jxl.format.Font;
import jxl.format.RGB;
import jxl.format.UnderlineStyle;
import jxl.write.Label;
import jxl.write.WritableCellFormat;
import jxl.write.WritableFont;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

/**
 * 电子表格
 */
public class ExcelTable extends SmartTable<ExcelTabModel> {

    public ExcelTable(Context context) {
        super(context);
        // mContext must be set before init runs, because init converts dp values with it and the
        // corner drawing format returns it.
        mContext = context;
        init();
    }

    public ExcelTable(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    public ExcelTable(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        init();
    }

    /**
     * Indexed [column][row], because jxl's getCell and Label both take the column first, giving 26
     * columns by 100 rows, or 2600 cells. Each slot starts null, so one of the load methods has to
     * fill it before save, which dereferences every cell.
     */
    private final ExcelTabModel[][] mData = new ExcelTabModel[26][100];
    private final Context mContext;

    /**
     * 初始化表格
     */
    private void init() {
        //表格设置
        getConfig().setFixedYSequence(true);//固定行序列，左侧序列不滚动
        getConfig().setFixedXSequence(true);//固定列序列，顶部序列不滚动
        getConfig().setShowTableTitle(false);//不显示表格标题
        // Grid line colour for the row and column header sequences; the light grey below fills
        // their background and the corner where they meet.
        int borderColor = Color.parseColor("#DADADA");
        int bgColor = Color.parseColor("#F0F0F0");
        getConfig()
                //设置表格内容的水平间距为10dp
                .setHorizontalPadding(DensityUtils.dp2px(mContext, 10))
                //设置字段的水平间距为30dp
                .setColumnTitleHorizontalPadding(DensityUtils.dp2px(mContext, 30))
                //设置顶部序列背景
                .setXSequenceBackground(new BaseBackgroundFormat(bgColor))
                //设置左侧序列背景
                .setYSequenceBackground(new BaseBackgroundFormat(bgColor))
                //设置表格左侧和顶部联动处的背景色
                .setLeftAndTopBackgroundColor(bgColor)
                //设置序列中表格线的颜色
                .setSequenceGridStyle(new LineStyle().setColor(borderColor))
                //设置左侧和顶部联动处绘制的东西
                .setLeftTopDrawFormat(new LeftTopDrawFormat() {
                    @Override
                    protected int getResourceID() { //设置左侧和顶部联动处显示的图片ID
                        return R.mipmap.ic_edit_excel_triangle;
                    }

                    @Override
                    protected Context getContext() {
                        return mContext;
                    }
                });

        //应用单元格的背景格式器
        getConfig().setContentCellBackgroundFormat(new MyCellBackgroundFormat());

        //启用缩放
        setZoom(true, 3f, 1f);

        //设置选中时的边框
        setSelectFormat((canvas, rect, showRect, config) -> {
            // Outlines the selected cell in green with a 3-pixel stroke, then switches to fill to
            // mark two of its corners.
            Paint paint = config.getPaint();
            paint.setColor(Color.parseColor("#46AF22"));
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(3);
            canvas.drawRect(rect, paint);
            paint.setStyle(Paint.Style.FILL);
            // Filled 20 by 20 square centred on the top-left corner: for a rect with left 100 and
            // top 50 it spans x 90..110 and y 40..60. The next line does the same at the
            // bottom-right corner.
            canvas.drawRect(rect.left - 10, rect.top - 10, rect.left + 10, rect.top + 10, paint);
            canvas.drawRect(rect.right - 10, rect.bottom - 10, rect.right + 10, rect.bottom + 10, paint);
        });
    }


    /**
     * 生成默认数据
     */
    public void loadDefaultData() {
        // Replaces every slot with a fresh default model, discarding any loaded content.
        for (int i = 0; i < mData.length; i++) {
            for (int j = 0; j < mData[i].length; j++) {
                mData[i][j] = new ExcelTabModel();
            }
        }
    }

    /**
     * 从xls文件中读取数据
     *
     * @param filePath xls文件的绝对路径
     * @return false when the file can't be read; the grid is then incomplete
     */
    public boolean loadFileData(String filePath) {
        // try-with-resources closes the stream on every path, but the workbook itself is closed
        // only after a full read.
        try (FileInputStream in = new FileInputStream(filePath)) {
            Workbook wb = Workbook.getWorkbook(in);
            Sheet sheet = wb.getSheet(0);
            int rowCount = sheet.getRows();
            int columnCount = sheet.getColumns();
            // Walks the whole fixed grid rather than the sheet, so cells beyond the sheet's extent
            // become defaults and sheet content beyond 26 columns or 100 rows is dropped. For a
            // sheet of 5 columns and 3 rows, only i 0..4 with j 0..2 are read.
            for (int i = 0; i < mData.length; i++) {
                for (int j = 0; j < mData[i].length; j++) {
                    if (i < columnCount && j < rowCount) {
                        Cell cell = sheet.getCell(i, j);
                        CellFormat cellFormat = cell.getCellFormat();
                        // A blank cell that the file never formatted has no format: it loads as
                        // a default cell.
                        if (cellFormat == null) {
                            mData[i][j] = new ExcelTabModel();
                            continue;
                        }
                        Font cellFont = cellFormat.getFont();
                        // Starts from the default typeface model, overwrites its name with the
                        // file's font name, then looks up the matching typeface path by that name.
                        TypefaceModel model = TypefaceModel.getDefaultTypeface();
                        model.setName(cellFormat.getFont().getName());
                        model.setTypefacePath(TypefaceModel.getTypefacePath(model.getName()));
                        ExcelTabModel item = new ExcelTabModel();
                        item.setContent(cell.getContents());
                        item.setTextColour(cellFont.getColour());
                        item.setTextSize(cellFont.getPointSize());
                        item.setTextTypeface(model);
                        //背景
                        item.setBgColour(cellFormat.getBackgroundColour());
                        //粗体斜体下划线和删除线
                        item.setBold(cellFont.getBoldWeight() == 700);
                        item.setItalic(cellFont.isItalic());
                        // Only a single underline maps to underlined text, so any other underline
                        // style loads as none. Likewise, only a bold weight of exactly 700 counts
                        // as bold on the line above.
                        item.setUnderlineText(cellFont.getUnderlineStyle().getValue() == UnderlineStyle.SINGLE.getValue());
                        item.setStrikeThruText(cellFont.isStruckout());
                        mData[i][j] = item;
                    } else {
                        mData[i][j] = new ExcelTabModel();
                    }
                }
            }
            wb.close();
            return true;
        } catch (Exception e) {
            // Any read or parse failure lands here and returns false. Cells already visited keep
            // their new values and the rest keep what they held before.
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 显示数据
     */
    public void showData() {
        // The array is passed as is, so every cell must be filled first; the empty string is the
        // table title, which init hides.
        ArrayTableData<ExcelTabModel> data = ArrayTableData.create(this, "", mData, new MyTextDrawFormat());
        //格式化内容
        data.setFormat(item -> {
            // Null slots render as empty text instead of failing.
            if (item != null) {
                return item.getContent();
            }
            return "";
        });
        data.setMinWidth(DensityUtils.dp2px(getContext(), 30));
        // Resets the zoom and scroll matrix so a new data set does not open at the previous zoom
        // or offset.
        getMatrixHelper().reset();
        setTableData(data);
        data.setOnItemClickListener((column, value, model, col, row) -> {
            // Forwards only taps whose value is a model, and only when a listener has been set.
            if (model instanceof ExcelTabModel) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick((ExcelTabModel) model);
                }
            }
        });
    }

    /**
     * 保存单元格文档
     *
     * @param filePath 文件绝对路径
     */
    public boolean save(String filePath) {
        WritableWorkbook book = null;
        try {
            // Builds a new workbook with one sheet named Sheet1; nothing is written to disk until
            // write below.
            book = Workbook.createWorkbook(FileUtils.createFile(filePath));
            WritableSheet sheet = book.createSheet("Sheet1", 0);
            // Writes all 2600 cells, empty ones included, each as a text Label with its own font
            // and format. Label takes column i and row j, matching loadFileData.
            for (int i = 0; i < mData.length; i++) {
                for (int j = 0; j < mData[i].length; j++) {
                    ExcelTabModel model = mData[i][j];
                    // Font name comes from the cell's typeface model and the point size from its
                    // text size. Bold and underline are set only when on, leaving the font's
                    // defaults otherwise.
                    WritableFont cellFont = new WritableFont(WritableFont.createFont(model.getTextTypeface().getName()), model.getTextSize());
                    cellFont.setColour(model.getTextColour());
                    cellFont.setItalic(model.getItalic());
                    cellFont.setStruckout(model.getStrikeThruText());
                    if (model.getBold()) {
                        cellFont.setBoldStyle(WritableFont.BOLD);
                    }
                    if (model.getUnderlineText()) {
                        cellFont.setUnderlineStyle(UnderlineStyle.SINGLE);
                    }
                    WritableCellFormat cellFormat = new WritableCellFormat(cellFont);
                    cellFormat.setAlignment(Alignment.LEFT);
                    cellFormat.setBackground(model.getBgColour());
                    // Every written cell gets a thin light-grey border on all four sides and left
                    // alignment, whatever the source file had.
                    cellFormat.setBorder(Border.ALL, BorderLineStyle.THIN, Colour.GRAY_25);
                    Label label = new Label(i, j, model.getContent(), cellFormat);
                    sheet.addCell(label);
                }
            }
            // The finally block then closes the book on both success and failure. A close error is
            // only printed, so true still comes back.
            book.write();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (book != null) {
                try {
                    book.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    /**
     * Fills each cell's rect with the jxl background colour of its model, converted from that
     * colour's default RGB to an Android colour; cells holding other data are left unpainted.
     */
    private static class MyCellBackgroundFormat implements ICellBackgroundFormat<CellInfo> {
        @Override
        public void drawBackground(Canvas canvas, Rect rect, CellInfo cellInfo, Paint paint) {
            if (cellInfo.data instanceof ExcelTabModel) {
                RGB bgColor = ((ExcelTabModel) cellInfo.data).getBgColour().getDefaultRGB();
                paint.setColor(Color.rgb(bgColor.getRed(), bgColor.getGreen(), bgColor.getBlue()));
                paint.setStyle(Paint.Style.FILL);
                canvas.drawRect(rect, paint);
            }
        }

        @Override
        public int getTextColor(CellInfo cellInfo) {
            if (cellInfo.data instanceof ExcelTabModel) {
                RGB bgColor = ((ExcelTabModel) cellInfo.data).getBgColour().getDefaultRGB();
                return Color.rgb(bgColor.getRed(), bgColor.getGreen(), bgColor.getBlue());
            }
            return Color.BLACK;
        }
    }

    /**
     * 文本格式化，支持多行显示及单元格的字体样式
     */
    private static class MyTextDrawFormat extends TextDrawFormat<ExcelTabModel> {

        /**
         * Typefaces keyed by asset path, with a second entry per path suffixed _ITALIC for the
         * italic variant, so each font file is loaded from assets once per formatter.
         */
        private final Map<String, Typeface> mTypefaceMap = new HashMap<>();

        @Override
        public int measureWidth(Column<ExcelTabModel> column, int position, TableConfig config) {
            // Measures with the cell's own text size converted from sp to pixels, without zoom,
            // over the lines of the formatted text; a null slot reports zero width.
            ExcelTabModel data = column.getDatas().get(position);
            if (data != null) {
                //设置字体大小
                int size = DensityUtils.sp2px(App.getContext(), data.getTextSize());
                config.getPaint().setTextSize(size);
                return DrawUtils.getMultiTextWidth(config.getPaint(), getSplitString(column.format(position)));
            }
            return 0;
        }

        @Override
        public int measureHeight(Column<ExcelTabModel> column, int position, TableConfig config) {
            // A null slot falls back to the base class height.
            ExcelTabModel data = column.getDatas().get(position);
            if (data != null) {
                //设置字体大小
                int size = DensityUtils.sp2px(App.getContext(), data.getTextSize());
                config.getPaint().setTextSize(size);
                return DrawUtils.getMultiTextHeight(config.getPaint(), getSplitString(column.format(position)));
            }
            return super.measureHeight(column, position, config);
        }

        @Override
        protected void drawText(Canvas c, String value, Rect rect, Paint paint) {
            // Draws each line of the split value inside the cell rect instead of a single line.
            DrawUtils.drawMultiText(c, paint, rect, getSplitString(value));
        }

        @Override
        public void setTextPaint(final TableConfig config, final CellInfo<ExcelTabModel> cellInfo, Paint paint) {
            // Base styling is applied first so the cell-specific settings below override it.
            super.setTextPaint(config, cellInfo, paint);
            ExcelTabModel data = cellInfo.data;
            if (data != null) {
                //设置字体大小
                int size = DensityUtils.sp2px(App.getContext(), data.getTextSize());
                // Text size here is scaled by the current zoom: 12sp at a scaled density of 3
                // gives 36 pixels, and at zoom 2 that becomes 72.
                config.getPaint().setTextSize(size * config.getZoom());
                //设置颜色
                RGB color = data.getTextColour().getDefaultRGB();
                paint.setColor(Color.rgb(color.getRed(), color.getGreen(), color.getBlue()));
                //粗体斜体下划线和删除线
                paint.setFakeBoldText(data.getBold());
                // Bold is faked on the paint rather than taken from a bold typeface; underline and
                // strikethrough are paint flags as well.
                paint.setUnderlineText(data.getUnderlineText());
                paint.setStrikeThruText(data.getStrikeThruText());
                //字体
                Typeface typeface;
                String assetsFilePath = data.getTextTypeface().getTypefacePath();
                // The first use of an asset path loads the typeface from assets and caches it, and
                // later cells with the same path reuse it.
                if (mTypefaceMap.containsKey(assetsFilePath)) {
                    typeface = mTypefaceMap.get(assetsFilePath);
                } else {
                    typeface = Typeface.createFromAsset(App.getContext().getAssets(), data.getTextTypeface().getTypefacePath());
                    mTypefaceMap.put(assetsFilePath, typeface);
                }
                // Italic derives a styled typeface from the base one and caches it under the path
                // plus _ITALIC, so the base entry stays upright.
                if (cellInfo.data.getItalic()) {
                    if (mTypefaceMap.containsKey(assetsFilePath + "_ITALIC")) {
                        typeface = mTypefaceMap.get(assetsFilePath + "_ITALIC");
                    } else {
                        typeface = Typeface.create(typeface, Typeface.ITALIC);
                        mTypefaceMap.put(assetsFilePath + "_ITALIC", typeface);
                    }
                }
                paint.setTypeface(typeface);
            }
        }
    }

    /**
     * 设置item点击监听器
     */
    public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
        // Replaces any earlier listener; null stops tap callbacks, because showData's click
        // handler checks for it.
        this.mOnItemClickListener = mOnItemClickListener;
    }


    /**
     * item点击监听器
     */
    public interface OnItemClickListener {

        /**
         * 单元格被点击回调
         */
        void onItemClick(ExcelTabModel item);
    }

    /**
     * Read by the click handler from showData at tap time, so it can be set before or after
     * showData.
     */
    private OnItemClickListener mOnItemClickListener;
}
