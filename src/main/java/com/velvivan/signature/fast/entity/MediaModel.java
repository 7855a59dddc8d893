/*
 * Immutable record of one local media file: its path, display name and length in milliseconds,
 * which can be sent through a Parcel. writeToParcel writes path, name and duration in that order,
 * and the Parcel constructor reads them back in the same order. A field added to one must be added
 * at the same place in the other.
 */
package com.velvivan.signature.fast.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 本地媒体文件（图片、视频、音频）
 */
public class MediaModel implements Parcelable {

    private final String path;
    private final String name;
    private final long duration;//毫秒，图片为0

    public MediaModel(String path, String name, long duration) {
        this.path = path;
        this.name = name;
        this.duration = duration;
    }

    protected MediaModel(Parcel in) {
        path = in.readString();
        name = in.readString();
        duration = in.readLong();
    }

    public String getPath() {
        return path;
    }

    public String getName() {
        return name;
    }

    public long getDuration() {
        return duration;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(path);
        parcel.writeString(name);
        parcel.writeLong(duration);
    }

    /**
     * Android uses this to rebuild instances, and arrays of them, from a Parcel.
     */
    public static final Creator<MediaModel> CREATOR = new Creator<MediaModel>() {
        @Override
        public MediaModel createFromParcel(Parcel in) {
            return new MediaModel(in);
        }

        @Override
        public MediaModel[] newArray(int size) {
            return new MediaModel[size];
        }
    };
}
