/*
 * Outcome of one picker launch: its request code, the picked items, and whether addData was ever
 * called.
 */
package com.velvivan.signature.fast.entity;

import java.util.ArrayList;

public class PickerMediaResult {

    private final ArrayList<MediaModel> resultData = new ArrayList<>();
    private boolean isPicker = false;
    private final int requestCode;

    public PickerMediaResult(int requestCode) {
        this.requestCode = requestCode;
    }

    public void addData(ArrayList<MediaModel> dataList) {
        // isPicker becomes true on any call, even with an empty list, and the stored list is
        // replaced rather than extended.
        this.isPicker = true;
        resultData.clear();
        resultData.addAll(dataList);
    }

    public int getRequestCode() {
        return requestCode;
    }

    public ArrayList<MediaModel> getResultData() {
        return resultData;
    }

    public boolean isPicker() {
        return isPicker;
    }
}
