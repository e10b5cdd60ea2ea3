package broadcast

import android.app.Activity
import app.events.StateHandler
import editor.model.EditorResult
import ly.img.android.pesdk.backend.model.state.LoadSettings

/**
 * Tells a host that listens for the result action that the export has started, with the edit's
 * settings and source.
 */
object ResultBroadcaster {
    fun broadcast(activity: Activity, stateHandler: StateHandler, resultAction: String?, resultPermission: String?) {
        resultAction ?: return
        val result = EditorResult.Builder(EditorResult.ResultStatus.EXPORT_STARTED)
        result.product = stateHandler.getProduct()
        result.sourceUri = stateHandler[LoadSettings::class].source
        result.settingsList = stateHandler.createSettingsListDump()
        result.intent.action = resultAction
        activity.sendBroadcast(result.intent, resultPermission)
    }
}
