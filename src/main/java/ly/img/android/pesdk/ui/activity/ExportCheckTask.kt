/*
 * Serves as the exportTask of EditorActivity: it reads EditorSaveState and, if an export is still
 * running, only logs that and starts nothing. Otherwise it calls exportEditor.
 */
package ly.img.android.pesdk.ui.activity

import android.util.Log
import ly.img.android.pesdk.backend.model.state.EditorSaveState
import ly.img.android.pesdk.utils.ThreadUtils

class ExportCheckTask(name: String, private val activity: EditorActivity) : ThreadUtils.Task(name) {
  override fun run() {
    val stateHandler = activity.stateHandler
    val state = stateHandler[EditorSaveState::class]
    if (state.isExporting()) {
      Log.e("EDITOR", "Still in export")
    } else {
      activity.exportEditor(stateHandler)
    }
  }
}
