/*
 * Saves the current CreateWordActivity document once storage permission is granted. It asks
 * MyPermissionsUtils for MANAGE_EXTERNAL_STORAGE, then fetches the editor's HTML through
 * mRichEditorAction, and on the UI thread either asks for a title or replaces the existing file.
 */
package com.velvivan.signature.fast.activity

import com.doris.media.picker.utils.permission.MyPermissionsUtils
import com.velvivan.signature.fast.util.FileUtils
import com.velvivan.signature.fast.view.word.RichEditorCallback

internal class AdCloseCallBackRunnable(private val activity: CreateWordActivity) : Runnable {
    override fun run() {
        MyPermissionsUtils.requestPermissionsTurn(activity, "用于保存word文件至本地。",
                object : MyPermissionsUtils.HavePermissionListener {
                    override fun havePermission() {
                        activity.mRichEditorAction.refreshHtml(activity.mRichEditorCallback, object : RichEditorCallback.OnGetHtmlListener {
                            override fun getHtml(html: String) {
                                activity.runOnUiThread {
                                    // An empty title sends the HTML to inputTitle; otherwise the
                                    // old file at mWordModel.path is deleted before save writes
                                    // the new content.
                                    if (activity.mWordModel.title.isEmpty()) activity.inputTitle(html)
                                    else {
                                        FileUtils.deleteFile(activity.mWordModel.path)
                                        activity.save(html)
                                    }
                                }
                            }
                        })
                    }
                }, "android.permission.MANAGE_EXTERNAL_STORAGE")
    }
}
