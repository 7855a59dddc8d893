/*
 * Launches the supplied media-picker launcher with a default MediaPickerParameter on each click,
 * whichever view was clicked.
 */
package com.velvivan.signature.fast.activity

import android.view.View
import androidx.activity.result.ActivityResultLauncher
import com.doris.media.picker.model.MediaPickerParameter

internal class PickerClickListener(
        private val pickerImg: ActivityResultLauncher<MediaPickerParameter>
) : View.OnClickListener {
    override fun onClick(view: View) {
        pickerImg.launch(MediaPickerParameter())
    }
}
