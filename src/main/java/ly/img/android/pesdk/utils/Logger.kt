package ly.img.android.pesdk.utils

import android.util.Log

/** Debug log lines of the editor, under the tag given. */
object Logger {
    @JvmStatic
    fun log(tag: String, message: String) {
        Log.d(tag, message)
    }
}
