/*
 * Runs on the UI thread after ResultSaveTask. It always ends the export progress, but only when
 * delivered is true does it send the result and finish the activity.
 */
package ly.img.android.pesdk.ui.activity

import editor.model.EditorResult
import ly.img.android.pesdk.backend.model.state.ProgressState

class ResultDeliveryAction(
  private val activity: EditorActivity,
  private val delivered: Boolean,
  private val result: EditorResult.Builder
) : Function0<Unit> {
  override fun invoke() {
    val progressState = activity.stateHandler[ProgressState::class]
    progressState.finishExport()
    if (delivered) {
      activity.sendResult(result)
      activity.finish()
    }
  }
}
