package ly.img.android.sdk.config

import app.events.SettingsList
import ly.img.android.pesdk.backend.model.state.PhotoEditorSaveSettings
import types.OutputMode

/** The export of the edited photo. Null fields keep the save settings as they are. */
class Export {
    var filename: String? = null
    var force: Boolean? = null
    var image: Image? = null

    fun applyOn(settingsList: SettingsList) {
        val save = settingsList.getSettingsModel(PhotoEditorSaveSettings::class.java)
        filename?.also { save.outputName = it }
        // force exports even an unchanged photo; false renders only where a setting changes it.
        force?.also { save.outputMode = if (it) OutputMode.EXPORT_ALWAYS else OutputMode.EXPORT_IF_NECESSARY }
        image?.format?.also { save.setImageExportFormat(it.exportFormat) }
        // Quality 0..1 becomes the JPEG quality 0..100.
        image?.quality?.also { save.jpegQuality = (it.coerceIn(0f, 1f) * 100).toInt() }
    }
}
