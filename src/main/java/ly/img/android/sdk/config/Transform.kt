package ly.img.android.sdk.config

import app.events.SettingsList
import assets.CropAspect
import ly.img.android.pesdk.backend.model.state.AssetConfig
import ly.img.android.pesdk.ui.model.state.UiConfigAspect
import ly.img.android.pesdk.ui.panels.item.CropItem
import ly.img.android.pesdk.ui.panels.item.CropResetItem
import ly.img.android.pesdk.ui.panels.item.PairItem

/** The crop ratios of the transform tool. Null fields keep the defaults. */
class Transform {
    var allowFreeCrop: Boolean? = null
    var items: Array<CropRatio>? = null

    fun applyOn(settingsList: SettingsList) {
        val aspects = settingsList.getSettingsModel(AssetConfig::class.java).getAssetMapFor(CropAspect::class.java)
        val cropItems = settingsList.getSettingsModel(UiConfigAspect::class.java).cropItems
        items?.also { ratios ->
            // The configured ratios replace the fixed ones, in their order, after the reset and free entries.
            // A toggleable ratio is offered with its turned ratio as a pair.
            val free = cropItems.findById(CropAspect.FREE_CROP.id)
            aspects.filter { !it.isFreeCrop() }.forEach { aspects.remove(it) }
            cropItems.clear()
            cropItems.add(CropResetItem())
            free?.also { cropItems.add(it) }
            ratios.forEach { ratio ->
                val item = cropItem(ratio.width, ratio.height, ratio.name, aspects)
                cropItems.add(
                    if (ratio.toggleable == true && ratio.width != ratio.height) PairItem(item, cropItem(ratio.height, ratio.width, null, aspects))
                    else item
                )
            }
        }
        if (allowFreeCrop == false) {
            aspects.remove(CropAspect.FREE_CROP)
            cropItems.findById(CropAspect.FREE_CROP.id)?.also { cropItems.remove(it) }
        }
    }

    private fun cropItem(width: Int, height: Int, name: String?, aspects: assets.AssetMap<CropAspect>): CropItem {
        val id = "imgly_crop_${width}_$height"
        aspects.add(CropAspect(id, width, height, false))
        return if (name != null) CropItem(id, name) else CropItem(id)
    }
}
