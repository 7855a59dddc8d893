/*
 * Writes the content to the activity's mWordModel path, then on the UI thread hides the loading
 * indicator. On success it finishes with RESULT_OK, carrying the model and the incoming Position
 * extra; on failure it shows an error tip on the top bar.
 */
package com.velvivan.signature.fast.activity

import android.app.Activity
import android.content.Intent
import android.widget.Toast
import com.velvivan.signature.fast.R
import com.velvivan.signature.fast.util.FileUtils
import com.qmuiteam.qmui.widget.QMUITopBarLayout

internal class SaveFileAction(private val activity: CreateWordActivity, private val content: String) : () -> Unit {
    override fun invoke() {
        val isSuccess = FileUtils.createFile(activity.mWordModel.path, content)
        // 回主线程更新UI
        activity.runOnUiThread {
            activity.hideLoading()
            if (isSuccess) {
                Toast.makeText(activity, "保存成功~", Toast.LENGTH_SHORT).apply { show() }
                val intent = Intent()
                intent.putExtra("Word", activity.mWordModel)
                // Position falls back to -1 when the launching intent had none.
                intent.putExtra("Position", activity.intent.getIntExtra("Position", -1))
                activity.setResult(Activity.RESULT_OK, intent)
                activity.finish()
            } else {
                activity.showErrorTip(activity.findViewById<QMUITopBarLayout>(R.id.topBar), "保存失败")
            }
        }
    }
}
