/*
 * Mirrors one style state reported by the rich editor onto CreateWordActivity's toolbar controls.
 * It is built with an ActionType and its text value, and when run it reaches the activity through
 * the callback and updates the matching labels or adapter selections. Toggle-style types go to
 * updateBoolean, while font family, size, foreground colour and line height each update their own
 * views; all other types are ignored. Any exception, such as a malformed number, is caught and
 * printed, so a bad value cannot crash the run.
 */
package com.velvivan.signature.fast.activity

import android.graphics.Color
import android.widget.TextView
import com.velvivan.signature.fast.R
import com.velvivan.signature.fast.view.word.ActionType
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.util.QMUIColorHelper
import com.qmuiteam.qmui.widget.QMUIRadiusImageView2

internal class NotifyFontStyleChangeRunnable(
        private val callback: CreateWordActivity.MRichEditorCallback,
        private val actionType: ActionType?,
        private val text: String?
) : Runnable {
    override fun run() {
        try {
            // The properties are copied into locals so the null checks smart-cast; a null type
            // does nothing.
            val type = actionType
            val value = text
            if (type != null) {
                val activity = callback.activity
                when (type) {
                    ActionType.BOLD,
                    ActionType.ITALIC,
                    ActionType.UNDERLINE,
                    ActionType.STRIKETHROUGH,
                    ActionType.SUBSCRIPT,
                    ActionType.SUPERSCRIPT,
                    ActionType.JUSTIFY_LEFT,
                    ActionType.JUSTIFY_CENTER,
                    ActionType.JUSTIFY_RIGHT,
                    ActionType.JUSTIFY_FULL,
                    ActionType.ORDERED,
                    ActionType.UNORDERED -> {
                        // A null value or any text other than "true" (ignoring case) gives false.
                        activity.updateBoolean(type, value?.toBoolean() ?: false)
                    }
                    ActionType.FAMILY -> {
                        if (!value.isNullOrEmpty()) {
                            activity.findViewById<TextView>(R.id.tv_typeface).text = value
                            activity.mFontAdapter.updateCheckPositionByData(value)
                        }
                    }

                    ActionType.SIZE -> {
                        if (!value.isNullOrEmpty()) {
                            // A non-integer such as "16.5" makes toInt throw, and the catch below
                            // absorbs it.
                            activity.mTextSize = value.toInt()
                            activity.findViewById<TextView>(R.id.tv_textSize1).text = "${activity.mTextSize.toString()}像素"
                            activity.findViewById<TextView>(R.id.tv_textSize2).text = "${activity.mTextSize.toString()}像素"
                            // Reduce is enabled only above 12 and increase only below 36, so a
                            // size of 36 leaves only reduce enabled.
                            activity.findViewById<QMUIAlphaImageButton>(R.id.qib_textSize_reduce).isEnabled = activity.mTextSize > 12
                            activity.findViewById<QMUIAlphaImageButton>(R.id.qib_textSize_increase).isEnabled = activity.mTextSize < 36
                        }
                    }

                    ActionType.FORE_COLOR -> {
                        if (!value.isNullOrEmpty()) {
                            // rgb(255,255,255)
                            val values = value.substring(4, value.length - 1).split(",")
                            val r = values[0].trim().toInt()
                            val g = values[1].trim().toInt()
                            val b = values[2].trim().toInt()
                            val color = Color.rgb(r, g, b)
                            activity.findViewById<QMUIRadiusImageView2>(R.id.qiv2_textColor1).setBackgroundColor(color)
                            activity.findViewById<QMUIRadiusImageView2>(R.id.qiv2_textColor2).setBackgroundColor(color)
                            activity.mTextColorAdapter.updateCheckPositionByData(QMUIColorHelper.colorToString(color).replace("#FF", "#"))
                        }
                    }

                    ActionType.LINE_HEIGHT -> {
                        // A missing value defaults to 1.4, and a reported 20.0 is also mapped to
                        // 1.4; "1.8" stays 1.8.
                        var height = (value?.toDouble() ?: 1.4)
                        if (height == 20.0) height = 1.4
                        activity.findViewById<TextView>(R.id.tv_spacing).text = (height).toString()
                        activity.mRowSpacingAdapter.updateCheckPositionByData(height)
                    }
                    else -> {}
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
