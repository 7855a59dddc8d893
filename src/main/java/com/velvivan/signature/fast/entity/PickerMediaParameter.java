/*
 * Carries the options for one media picker request as a Parcelable that can ride in an Intent: a
 * media type, a min and max count, a request code and a preselected list. Callers start from the
 * defaults (one picture, request code 1001) and chain the fluent setters, each of which mutates
 * and returns this same object. writeToParcel and the Parcel constructor must handle the fields in
 * the same order.
 */
package com.velvivan.signature.fast.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class PickerMediaParameter implements Parcelable {

    public static final String PICKER_MEDIA = "PickerMediaOptions";
    public static final String PICKER_MEDIA_DATA = "PickerMedia";
    public static final int RESULT_OK = 1000;
    public static final int TYPE_PICTURE = 1;
    public static final int TYPE_VIDEO = 2;
    public static final int TYPE_AUDIO = 3;
    public static final int DEFAULT_REQUEST_CODE = 1001;

    private int type = TYPE_PICTURE;
    private int min = 1;
    private int max = 1;
    private int requestCode = DEFAULT_REQUEST_CODE;

    /**
     * Final, so the list object is never replaced; pickerData() refills it, and getPickerData()
     * returns this same live list.
     */
    private final ArrayList<MediaModel> pickerData = new ArrayList<>();

    public PickerMediaParameter() {
    }


    /**
     * Reads in exactly the order writeToParcel writes: type, min, max, requestCode, then the list;
     * changing one side alone shifts every later value.
     */
    protected PickerMediaParameter(Parcel in) {
        type = in.readInt();
        min = in.readInt();
        max = in.readInt();
        requestCode = in.readInt();
        in.readTypedList(pickerData, MediaModel.CREATOR);
    }

    public PickerMediaParameter audio() {
        type = TYPE_AUDIO;
        return this;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getMax() {
        return max;
    }

    public int getMin() {
        return min;
    }

    public ArrayList<MediaModel> getPickerData() {
        return pickerData;
    }

    public int getRequestCode() {
        return requestCode;
    }

    public int getType() {
        return type;
    }

    public PickerMediaParameter max(int max) {
        this.max = max;
        return this;
    }

    public PickerMediaParameter min(int min) {
        this.min = min;
        return this;
    }

    public PickerMediaParameter pickerData(List<MediaModel> pickerData) {
        // Clearing first makes this a replace rather than an append; a null argument throws at
        // addAll after the old items are already gone.
        this.pickerData.clear();
        this.pickerData.addAll(pickerData);
        return this;
    }

    public PickerMediaParameter picture() {
        type = TYPE_PICTURE;
        return this;
    }

    public PickerMediaParameter requestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    public PickerMediaParameter video() {
        type = TYPE_VIDEO;
        return this;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(type);
        parcel.writeInt(min);
        parcel.writeInt(max);
        parcel.writeInt(requestCode);
        parcel.writeTypedList(pickerData);
    }

    public static final Creator<PickerMediaParameter> CREATOR = new Creator<PickerMediaParameter>() {
        @Override
        public PickerMediaParameter createFromParcel(Parcel in) {
            return new PickerMediaParameter(in);
        }

        @Override
        public PickerMediaParameter[] newArray(int size) {
            return new PickerMediaParameter[size];
        }
    };
}
