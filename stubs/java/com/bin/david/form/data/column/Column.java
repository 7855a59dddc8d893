// Stand-in for SmartTable com.github.huangyanbin:SmartTable (not served): one column of cells and how they are turned into text.
package com.bin.david.form.data.column;

import com.bin.david.form.data.format.IFormat;
import com.bin.david.form.data.format.draw.IDrawFormat;

import java.util.List;

public class Column<T> {
    private final List<T> datas;
    private final IDrawFormat<T> drawFormat;
    private IFormat<T> format;

    public Column(List<T> datas, IDrawFormat<T> drawFormat) {
        this.datas = datas;
        this.drawFormat = drawFormat;
    }

    public List<T> getDatas() {
        return datas;
    }

    public IDrawFormat<T> getDrawFormat() {
        return drawFormat;
    }

    public void setFormat(IFormat<T> format) {
        this.format = format;
    }

    public String format(int position) {
        T t = datas.get(position);
        if (format != null) {
            return format.format(t);
        }
        return t == null ? "" : t.toString();
    }
}
