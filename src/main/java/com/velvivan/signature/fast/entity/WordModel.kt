/*
 * Carries a title, a file path and a time between Android components as a Parcelable. It has no
 * database base class.
 */
package com.velvivan.signature.fast.entity

import android.os.Parcel
import android.os.Parcelable

class WordModel(
    var title: String = "",
    var path: String = "",
    var time: Long = System.currentTimeMillis()
) : Parcelable {
    /**
     * Reads title, then path, then time, matching writeToParcel. The no-argument call applies the
     * defaults first, and the parcel values then replace them. A null string becomes empty.
     */
    constructor(parcel: Parcel) : this() {
        title = parcel.readString().orEmpty()
        path = parcel.readString().orEmpty()
        time = parcel.readLong()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(title)
        parcel.writeString(path)
        parcel.writeLong(time)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<WordModel> {
        override fun createFromParcel(parcel: Parcel): WordModel {
            return WordModel(parcel)
        }

        override fun newArray(size: Int): Array<WordModel?> {
            return arrayOfNulls(size)
        }
    }

}
