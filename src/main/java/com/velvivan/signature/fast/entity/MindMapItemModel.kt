/*
 * Holds one mind-map item record. LitePalSupport gives it database persistence, and Parcelable
 * lets it be passed between Android components. The Parcel constructor and writeToParcel must keep
 * the same field order.
 */
package com.velvivan.signature.fast.entity

import android.os.Parcel
import android.os.Parcelable

import org.litepal.crud.LitePalSupport

/**
 * 保存导图数据
 */
class MindMapItemModel() : LitePalSupport(), Parcelable {
    /**
     * Reads id, time, secondaryTheme and then mindMapTime, matching writeToParcel. A null string
     * becomes empty. Delegating to this() runs the property initializers first, so the parcel
     * values replace the current-time defaults.
     */
    constructor(parcel: Parcel) : this() {
        id = parcel.readLong()
        time = parcel.readLong()
        secondaryTheme = parcel.readString().orEmpty()
        mindMapTime = parcel.readLong()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(id)
        parcel.writeLong(time)
        parcel.writeString(secondaryTheme)
        parcel.writeLong(mindMapTime)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<MindMapItemModel> {
        override fun createFromParcel(parcel: Parcel): MindMapItemModel {
            return MindMapItemModel(parcel)
        }

        override fun newArray(size: Int): Array<MindMapItemModel?> {
            return arrayOfNulls(size)
        }
    }

    var id: Long = 0
    var time: Long = System.currentTimeMillis()
    var secondaryTheme: String = ""
    var mindMapTime: Long = System.currentTimeMillis()
}
