package ly.img.android.sdk.config

import app.events.SettingsList
import ly.img.android.pesdk.backend.model.state.BrushSettings

/** The brush a painting starts with: size and hardness (0..1) and colour. Null fields keep the defaults. */
class Brush {
    var defaultSize: Float? = null
    var defaultHardness: Float? = null
    var defaultColor: Color? = null

    fun applyOn(settingsList: SettingsList) {
        val brush = settingsList.getSettingsModel(BrushSettings::class.java)
        defaultSize?.also { brush.brushSize = it }
        defaultHardness?.also { brush.brushHardness = it }
        defaultColor?.also { brush.setBrushColor(it.value) }
    }
}
