// Stand-in for SmartTable com.github.huangyanbin:SmartTable (not served): one cell handed to the formats.
package com.bin.david.form.data;

import com.bin.david.form.data.column.Column;

public class CellInfo<T> {
    public T data;
    public String value;
    public Column<T> column;
    public int col;
    public int row;

    public void set(Column<T> column, T data, String value, int col, int row) {
        this.column = column;
        this.data = data;
        this.value = value;
        this.col = col;
        this.row = row;
    }
}
