// Stand-in for SmartTable com.github.huangyanbin:SmartTable (not served): table data built from a [column][row] array.
package com.bin.david.form.data.table;

import com.bin.david.form.core.SmartTable;
import com.bin.david.form.data.column.Column;
import com.bin.david.form.data.format.IFormat;
import com.bin.david.form.data.format.draw.IDrawFormat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ArrayTableData<T> {

    public interface OnItemClickListener<T> {
        void onClick(Column<T> column, String value, T t, int col, int row);
    }

    private final List<Column<T>> columns = new ArrayList<>();
    private int lineSize;
    private int minWidth;
    private OnItemClickListener<T> onItemClickListener;

    /**
     * This stub ignores table and tableName, while SmartTable's ArrayTableData keeps tableName as
     * the name of the table it builds.
     */
    public static <T> ArrayTableData<T> create(SmartTable<T> table, String tableName, T[][] data, IDrawFormat<T> drawFormat) {
        ArrayTableData<T> tableData = new ArrayTableData<>();
        for (T[] column : data) {
            tableData.columns.add(new Column<>(Arrays.asList(column), drawFormat));
            tableData.lineSize = Math.max(tableData.lineSize, column.length);
        }
        return tableData;
    }

    public void setFormat(IFormat<T> format) {
        for (Column<T> column : columns) {
            column.setFormat(format);
        }
    }

    public void setMinWidth(int minWidth) {
        this.minWidth = minWidth;
    }

    public void setOnItemClickListener(OnItemClickListener<T> listener) {
        onItemClickListener = listener;
    }

    public List<Column<T>> getColumns() {
        return columns;
    }

    public int getLineSize() {
        return lineSize;
    }

    public int getMinWidth() {
        return minWidth;
    }

    public OnItemClickListener<T> getOnItemClickListener() {
        return onItemClickListener;
    }
}
