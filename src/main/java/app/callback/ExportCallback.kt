package app.callback

import android.net.Uri
import app.events.StateHandler

/** Told when the export has written its result. */
fun interface ExportCallback {
    fun onExportDone(stateHandler: StateHandler, source: Uri?, result: Uri?)
}
