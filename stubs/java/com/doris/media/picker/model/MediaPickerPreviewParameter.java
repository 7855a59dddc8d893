// Stand-in for the media picker library (com.doris.media.picker, not served): options of the image preview screen
// (status bar theme and the image path), passed as the extra "MediaPickerPreviewOptions".
package com.doris.media.picker.model;

import android.os.Parcel;
import android.os.Parcelable;

public class MediaPickerPreviewParameter implements Parcelable {

    private String statusTheme = "Dark";
    private String path = "";

    public MediaPickerPreviewParameter() {
    }

    protected MediaPickerPreviewParameter(Parcel in) {
        statusTheme = in.readString();
        path = in.readString();
    }

    public MediaPickerPreviewParameter statusTheme(String statusTheme) {
        this.statusTheme = statusTheme;
        return this;
    }

    public MediaPickerPreviewParameter path(String path) {
        this.path = path;
        return this;
    }

    public String getStatusTheme() {
        return statusTheme;
    }

    public String getPath() {
        return path;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(statusTheme);
        parcel.writeString(path);
    }

    public static final Creator<MediaPickerPreviewParameter> CREATOR = new Creator<MediaPickerPreviewParameter>() {
        @Override
        public MediaPickerPreviewParameter createFromParcel(Parcel in) {
            return new MediaPickerPreviewParameter(in);
        }

        @Override
        public MediaPickerPreviewParameter[] newArray(int size) {
            return new MediaPickerPreviewParameter[size];
        }
    };
}
