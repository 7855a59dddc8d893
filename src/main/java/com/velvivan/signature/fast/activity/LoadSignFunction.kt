/*
 * Fills signPaths with every file in the cached signature directory, newest first, then passes
 * that list to the sign adapter on the UI thread.
 */
package com.velvivan.signature.fast.activity

import com.velvivan.signature.fast.App
import java.io.File

internal class LoadSignFunction(private val activity: CreateWordActivity, private val signPaths: java.util.ArrayList<String>) : () -> Unit {
    override fun invoke() {
        val path = App.getContext().cacheSignPath
        val files = File(path).listFiles()
        if (files != null && files.size > 1) {
            // The arguments are swapped so a larger lastModified sorts first; a null listing
            // leaves signPaths unchanged.
            files.sortWith(Comparator { o, o1 -> compareValues(o1.lastModified(), o.lastModified()) })
        }
        if (files != null) {
            for (f: File in files) {
                signPaths.add(f.absolutePath)
            }
        }

        activity.runOnUiThread {
            activity.mSignAdapter.setNewInstance(signPaths)
        }
    }
}
