/*
 * Shows a promotion image in a dialog with the CustomDialog style. Tapping the image runs the
 * listener's doEvent, if a listener is set, and then dismisses the dialog; the close icon only
 * dismisses. showDialog builds and shows a dialog in one call.
 */
package com.velvivan.signature.fast.loginAndVip.ui

import android.app.Dialog
import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.widget.ImageView
import com.velvivan.signature.fast.R

/**
 * Promotion dialog: shows the activity picture; tapping it runs the listener, the cross closes.
 */
class ActivityTipsDialog(context: Context, private val mImage: Drawable, private var mListener: VipTipListener?) : Dialog(context, R.style.CustomDialog) {

    companion object {
        fun showDialog(context: Context, image: Drawable, listener: VipTipListener) {
            ActivityTipsDialog(context, image, listener).show()
        }
    }

    interface VipTipListener {
        fun doEvent()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_activity_tips)
        // Touches outside don't close it, so only the image, the close icon or the back key can.
        setCanceledOnTouchOutside(false)
        findViewById<ImageView>(R.id.ivActivityImage).setImageDrawable(mImage)
        findViewById<ImageView>(R.id.ivActivityImage).setOnClickListener {
            mListener?.doEvent()
            dismiss()
        }
        findViewById<ImageView>(R.id.ivActivityClose).setOnClickListener {
            dismiss()
        }
    }
}
