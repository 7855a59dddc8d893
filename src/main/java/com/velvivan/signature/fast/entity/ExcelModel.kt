/*
 * Holds a saved spreadsheet's title, file path and time, and is parcelable so it can be passed
 * between Android components.
 */
package com.velvivan.signature.fast.entity

import android.os.Parcel
import android.os.Parcelable

/** 记录 表格 */
class ExcelModel : Parcelable {
    var title = ""
    var path = ""
    /**
     * Milliseconds since the epoch, defaulting to the moment the object was built.
     */
    var time = System.currentTimeMillis()

    constructor()

    constructor(title: String, path: String, time: Long) {
        this.title = title
        this.path = path
        this.time = time
    }

    /**
     * Reads the fields in the same order writeToParcel writes them; null strings become empty.
     */
    constructor(parcel: Parcel) : this(
            parcel.readString() ?: "",
            parcel.readString() ?: "",
            parcel.readLong()
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(title)
        parcel.writeString(path)
        parcel.writeLong(time)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ExcelModel> {
        override fun createFromParcel(parcel: Parcel): ExcelModel {
            return ExcelModel(parcel)
        }

        override fun newArray(size: Int): Array<ExcelModel?> {
            return arrayOfNulls(size)
        }
    }
}
