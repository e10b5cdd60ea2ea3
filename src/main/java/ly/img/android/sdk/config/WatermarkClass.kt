package ly.img.android.sdk.config

import app.events.SettingsList
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.state.WatermarkSettings

/** A watermark drawn on the export: its image, size and inset (relative to the image height) and place. */
class WatermarkClass {
    var watermarkURI: AssetURI? = null
    var size: Float? = null
    var inset: Float? = null
    var alignment: WatermarkSettings.Alignment? = null

    fun applyOn(settingsList: SettingsList) {
        val watermark = settingsList.getSettingsModel(WatermarkSettings::class.java)
        watermarkURI?.uri?.also { watermark.image = ImageSource.create(it) }
        size?.also { watermark.size = it }
        inset?.also { watermark.inset = it }
        alignment?.also { watermark.alignment = it }
    }
}
