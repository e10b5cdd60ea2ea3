/*
 * Builds the final EditorResult: the exported flag picks EXPORT_DONE or DONE_WITHOUT_EXPORT, and
 * the result gets the settings dump plus the source and result Uris. shouldDeliverResult decides
 * whether the editor is stopped. The outcome is posted to the UI thread as a ResultDeliveryAction,
 * which sends the result and finishes the activity.
 */
package ly.img.android.pesdk.ui.activity

import android.net.Uri
import editor.model.EditorResult
import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.utils.ThreadUtils

class ResultSaveTask(
  name: String,
  private val exported: Boolean,
  private val activity: EditorActivity,
  private val sourceUri: Uri?,
  private val resultUri: Uri?
) : ThreadUtils.Task(name) {

  override fun run() {
    val result = EditorResult.Builder(if (exported) {
      EditorResult.ResultStatus.EXPORT_DONE
    } else {
      EditorResult.ResultStatus.DONE_WITHOUT_EXPORT
    })
    result.settingsList = activity.stateHandler.createSettingsListDump()
    result.sourceUri = sourceUri
    result.resultUri = resultUri

    val deliver = activity.shouldDeliverResult(result.result)
    if (deliver) {
      activity.stateHandler[EditorShowState::class].stopEditor()
    }
    ThreadUtils.postToUiThread(ResultDeliveryAction(activity, deliver, result))
  }
}
