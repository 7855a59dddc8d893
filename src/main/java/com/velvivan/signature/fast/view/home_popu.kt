package com.velvivan.signature.fast.view

import android.app.Activity
import android.app.Dialog
import android.view.Gravity
import android.view.ViewGroup
import com.velvivan.signature.fast.R

/**
 * Bottom menu dialog showing the given layout (the Home list's file menu and share menu); the
 * caller looks up the layout's items and wires them.
 */
class home_popu(context: Activity, layoutId: Int) : Dialog(context, R.style.CustomDialog) {
    init {
        setContentView(layoutId)
        setCanceledOnTouchOutside(true)
        // Bottom gravity with full width and content height anchors the menu to the screen bottom.
        window?.setGravity(Gravity.BOTTOM)
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }
}
