/*
 * Pushes Giphy options into the editor settings when the given category item is the Giphy
 * category. applyOn compares the item identifier, then writes apiKey, rating and language into the
 * GiphySettings model taken from the settings list.
 */
package ly.img.android.sdk.config

import app.events.SettingsList
import java.util.Locale
import ly.img.android.pesdk.backend.model.state.manager.Settings
import ly.img.android.pesdk.giphy.model.state.GiphySettings
import ly.img.android.pesdk.ui.panels.item.IdentifiedItem

public class StickerCategoryProvider {
    public var apiKey: String? = null

    public var rating: String? = null

    public var language: String? = null

    public fun applyOn(settingsList: SettingsList, item: IdentifiedItem?) {
        // The Giphy module may be missing at runtime
        val isGiphy = try {
            item?.identifier == "imgly_sticker_category_giphy"
        } catch (e: NoClassDefFoundError) {
            null
        }
        // A null item, any other identifier or a caught NoClassDefFoundError leaves the settings
        // unchanged.
        if (isGiphy ?: false) {
            val settings: Settings<*> = settingsList.getSettingsModel(GiphySettings::class.java)
            (settings as GiphySettings).also {
                it.apiKey = apiKey
                it.rating = rating
                it.language = (
                    when (this.language) {
                        // With no language set, the device's default locale language code is used,
                        // such as en.
                        null -> Locale.getDefault().language
                        else -> this.language!!
                    }
                )
            }
        }
    }
}
