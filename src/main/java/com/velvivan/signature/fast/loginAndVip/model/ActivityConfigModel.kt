/*
 * Holds one sale activity's settings as mutable fields with zero, -1 or empty defaults, and
 * derives from activeType and the timing fields whether a start time is saved and the countdown
 * length.
 */
package com.velvivan.signature.fast.loginAndVip.model

class ActivityConfigModel {


    var id: Long = 0

    var activeId: String = ""

    var activeType: Int = -1

    var activeName: String = ""

    var vipKey: String = ""

    var appid: String = ""

    var appName: String = ""

    var newUserTime: Long = 0

    var saleCycle: Long = 0

    var activityDeadline: Long = 0

    var state: Int = -1

    var stTime: String = ""

    var endTime: String = ""

    var oldPrice: String = ""

    var newPrice: String = ""

    var saleBanner: String = ""

    var backgroundUrl: String? = null

    var imageUrl: String? = null

    var paperWork: String = ""

    var createDate: String = ""

    var updateDate: String = ""

    var remark: String = ""

    //是否需要获取开始时间
    val isNeedSaveStartTime: Boolean get() {
        return activeType == 2 || activeType == 3
    }


    //获取倒计时时间
    val downTimeMills: Long get() {
        // A positive newUserTime is returned unchanged; otherwise saleCycle counts as minutes, so
        // saleCycle 30 gives 30 × 60 × 1000 = 1,800,000.
        return if (newUserTime <= 0) saleCycle * 60 * 1000 else newUserTime
    }

    /**
     * Unlike downTimeMills, this picks the source by activeType: 1 uses newUserTime, 2 uses
     * saleCycle in minutes, and any other type uses activityDeadline.
     */
    fun getDownTimeMills1(): Long {
        return when (activeType) {
            1 -> newUserTime
            2 -> saleCycle * 60 * 1000
            else -> activityDeadline
        }
    }
}
