package ly.img.android.sdk.config

import app.events.SettingsList
import assets.OverlayAsset
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.state.AssetConfig

/** Overlays the host adds: each is registered as an asset, with its blend mode, at full intensity. */
class OverlayClass {
    var items: Array<OverlayItem>? = null

    fun applyOn(settingsList: SettingsList) {
        val config = settingsList.getSettingsModel(AssetConfig::class.java)
        items?.forEach { item ->
            val id = item.identifier ?: throw RuntimeException("Overlay must have an identifier")
            val image = item.overlayURI?.uri ?: throw RuntimeException("Overlay $id has no overlayURI")
            config.addAssets(OverlayAsset(id, ImageSource.create(image), item.defaultBlendMode.native, 1f))
        }
    }
}
