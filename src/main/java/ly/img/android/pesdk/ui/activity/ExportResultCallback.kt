/*
 * Continues the export after the storage permission request: grant and denial both call
 * onSaveStateReady with the same state and flag, so a denial does not stop delivery.
 */
package ly.img.android.pesdk.ui.activity

import picker.PickerPermissions
import ly.img.android.pesdk.backend.model.state.EditorSaveState

class ExportResultCallback(
  private val activity: EditorActivity,
  private val state: EditorSaveState,
  private val exportRequired: Boolean)
  : PickerPermissions.Callback {
  override fun onGranted() {
    activity.onSaveStateReady(state, exportRequired)
  }

  override fun onDenied() {
    activity.onSaveStateReady(state, exportRequired)
  }
}
