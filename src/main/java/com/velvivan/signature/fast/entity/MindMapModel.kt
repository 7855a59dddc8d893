/*
 * Holds a saved mind map's title, main theme, image string and time. LitePalSupport stores it in
 * the database, and Parcelable lets it pass between components. The Parcel constructor reads id,
 * title, time, mainTheme and img in the order writeToParcel writes them, so a change on one side
 * needs the same change on the other.
 */
package com.velvivan.signature.fast.entity

import android.os.Parcel
import android.os.Parcelable

import org.litepal.crud.LitePalSupport

/**
 * 保存导图数据
 */
class MindMapModel() : LitePalSupport(), Parcelable {

    constructor(parcel: Parcel) : this() {
        id = parcel.readLong()
        title = parcel.readString().orEmpty()
        time = parcel.readLong()
        mainTheme = parcel.readString().orEmpty()
        img = parcel.readString().orEmpty()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(id)
        parcel.writeString(title)
        parcel.writeLong(time)
        parcel.writeString(mainTheme)
        parcel.writeString(img)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<MindMapModel> {
        override fun createFromParcel(parcel: Parcel): MindMapModel {
            return MindMapModel(parcel)
        }

        override fun newArray(size: Int): Array<MindMapModel?> {
            return arrayOfNulls(size)
        }
    }

    var id: Long = 0
    var title: String = ""
    /**
     * Defaults to the moment of construction in milliseconds. A parcel read overwrites it.
     */
    var time: Long = System.currentTimeMillis()
    var mainTheme: String = ""
    var img: String = ""
}
