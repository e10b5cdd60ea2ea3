/*
 * Asks for runtime permissions and reports the outcome to a Callback. Nothing missing gets an
 * immediate onGranted; otherwise the callback is stored under the request code until the activity
 * forwards the system's answer to handleResult.
 */
package picker

import android.content.Context
import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import permissions.Permissions

/**
 * Asks for runtime permissions and tells the callback the outcome; permissions already granted
 * are answered at once.
 */
object PickerPermissions {
    const val requestCode = 0x1A6

    /**
     * Holds one callback per request code, so a second request with the same code before its
     * result replaces the first callback, which is then never called.
     */
    private val pending = HashMap<Int, Callback>()

    fun requestPermissions(permissions: Permissions, requestCode: Int, callback: Callback) {
        val missing = permissions.names.filter {
            ContextCompat.checkSelfPermission(permissions.activity, it) != PackageManager.PERMISSION_GRANTED
        }
        if (missing.isEmpty()) {
            callback.onGranted()
        } else {
            pending[requestCode] = callback
            ActivityCompat.requestPermissions(permissions.activity, missing.toTypedArray(), requestCode)
        }
    }

    fun hasPermissions(context: Context, names: Array<String>) =
        names.all { ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED }

    /** Forwarded from the activity's onRequestPermissionsResult. */
    fun handleResult(requestCode: Int, permissions: Array<String?>, grantResults: IntArray) {
        // A code with no stored callback returns without calling anything.
        val callback = pending.remove(requestCode) ?: return
        // An empty grantResults counts as denied, as does any single refusal.
        if (grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }) callback.onGranted()
        else callback.onDenied()
    }

    interface Callback {
        fun onGranted()
        fun onDenied()
    }
}
