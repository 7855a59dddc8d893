// Stand-in for Anko support (not served): run a block on the UI thread of the fragment's activity.
package org.jetbrains.anko.support.v4

import androidx.fragment.app.Fragment

fun Fragment.runOnUiThread(f: () -> Unit) {
    activity?.runOnUiThread(f)
}
