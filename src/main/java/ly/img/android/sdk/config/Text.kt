/*
 * Applies a text tool configuration to the AssetConfig and UiConfigText models of a SettingsList.
 * applyOn first snapshots the font items already listed. It then rebuilds the action list, the
 * grouped canvas list, the font list and both color lists from whichever fields are set. At the
 * end it writes the emoji flag to TextLayer. Configured fonts are matched against the snapshot by
 * identifier, and only unmatched fonts that have a URI are registered as new assets.
 */
package ly.img.android.sdk.config

import android.graphics.Paint
import android.util.Log
import model.ColorValue
import assets.Font
import ly.img.android.pesdk.backend.layer.TextLayer
import ly.img.android.pesdk.backend.model.state.AssetConfig
import ly.img.android.pesdk.ui.model.state.UiConfigText
import ly.img.android.pesdk.ui.panels.item.AdjustableColorItem
import ly.img.android.pesdk.ui.panels.item.AlignmentItem
import ly.img.android.pesdk.ui.panels.item.ColorItem2
import ly.img.android.pesdk.ui.panels.item.FilterItem
import ly.img.android.pesdk.ui.panels.item.FontItem
import ly.img.android.pesdk.ui.panels.item.IconItem
import ly.img.android.pesdk.ui.panels.item.ImagePairItem
import ly.img.android.pesdk.ui.panels.item.GroupSeparatorItem
import ly.img.android.pesdk.ui.panels.item.FontPreviewItem
import ly.img.android.pesdk.ui.panels.item.ToggleItem
import ly.img.android.pesdk.ui.utils.DataSourceIdItemList
import res.ColorIds
import res.DrawableIds
import app.events.SettingsList

class Text() {

    /**
     * Null restores the snapshot through setDefaultFonts. Otherwise each entry needs an identifier
     * and is either taken from the snapshot or built from its fontURI.
     */
    var fonts: Array<FontElement>? = null
    var textColors: Array<ColorPalette>? = null
    var defaultTextColor: Color? = null
    var backgroundColors: Array<ColorPalette>? = null
    var actions: Array<TextAction>? = null
    var canvasActions: Array<StickerCanvasAction>? = null
    /**
     * Written to TextLayer on every call that runs to its end, unlike the nullable fields, so the
     * false default is applied too.
     */
    var allowEmojis: Boolean = false

    fun applyOn(settingsList: SettingsList) {
        try {
            val assetConfig = settingsList.getSettingsModel(AssetConfig::class.java)
            val uiConfigText = settingsList.getSettingsModel(UiConfigText::class.java)
            // The packed fonts are the registered ones, as the text config lists them by default.
            val packedFonts = uiConfigText.fontList.filterIsInstance<FontPreviewItem>()
            // The copy must be made before fontList is cleared further down, because it is the
            // only source for reusing existing font items by identifier.
            val fontList = DataSourceIdItemList().apply { addAll(packedFonts) }
            this.actions?.let {
                uiConfigText.actionList.apply {
                    clear()
                    for (item in it) {
                        // Each TextAction maps to exactly one item, so the when needs no else
                        // branch; the order and any duplicates of the input array carry over
                        // unchanged.
                        add(
                            when (item) {
                                TextAction.ALIGNMENT -> AlignmentItem(5, Paint.Align.CENTER)
                                TextAction.BACKGROUNDCOLOR -> ImagePairItem(4, 0)
                                TextAction.COLOR -> ImagePairItem(3, 0)
                                TextAction.FONT -> IconItem(2)
                                TextAction.DURATION -> IconItem(13)
                            }
                        )
                    }
                }
            }
            // For example, with only DELETE and REDO given, the groups become [FilterItem(9)], []
            // and [ToggleItem(12)].
            this.canvasActions?.let { canvasActionArray ->
                val ITEMS = arrayOf(
                    FilterItem(0).takeIf { StickerCanvasAction.ADD in canvasActionArray },
                    FilterItem(9).takeIf { StickerCanvasAction.DELETE in canvasActionArray })
                val ITEMS1 = arrayOf(
                    FilterItem(8).takeIf { StickerCanvasAction.BRINGTOFRONT in canvasActionArray })
                val ITEMS2 = arrayOf(
                    ToggleItem(11, DrawableIds.undoIcon, false).takeIf { StickerCanvasAction.UNDO in canvasActionArray },
                    ToggleItem(12, DrawableIds.redoIcon, false).takeIf { StickerCanvasAction.REDO in canvasActionArray })
                val ITEMS3 = listOf(
                    ITEMS.filterNotNull(),
                    ITEMS1.filterNotNull(),
                    ITEMS2.filterNotNull())
                // The leading id parameter keeps its default value.
                GroupSeparatorItem.fillWithGroups(target = uiConfigText.canvasList, groups = ITEMS3)
            }

            // The let yields the rebuilt list, which is never null, so the setDefaultFonts branch
            // runs only when fonts is null.
            this.fonts?.let {
                uiConfigText.fontList.apply {
                    clear()

                    for (item in it) {
                        // This throw escapes applyOn and leaves fontList holding only the fonts
                        // added before it.
                        val identifier = item.identifier ?: throw RuntimeException("Font identifier needs to be not null")

                        // Lazy, so the Font is built and its asset registered only when no
                        // snapshot item matches; a font with neither a match nor a URI is logged
                        // and skipped.
                        val fontUrl by lazy {
                            item.fontURI?.uri?.let {
                                Font(identifier, it)
                            }
                        }

                        val tmpFontListItem: FontItem? = fontList.findById(identifier) as FontItem?

                        (tmpFontListItem?.apply {
                            // A configured name overrides the existing one, while a null name
                            // keeps it.
                            item.name?.let {
                                name = it
                            }
                        } ?: fontUrl?.let {
                            assetConfig.addAssets(it)
                            FontItem(identifier, item.name)
                        }).let {
                            if (it != null) {
                                addItem(it)
                            } else {
                                Log.e("ConfigLoader", "Cant find font with id $identifier")
                            }
                        }
                    }
                }
            }
            ?: (uiConfigText.setDefaultFonts(packedFonts))

            this.defaultTextColor?.let { uiConfigText.defaultTextColor = it.value }

            this.textColors?.let {
                uiConfigText.textColorList.apply {
                    clear()
                    // The adjustable entry always comes first, followed by the palette entries in
                    // input order; a null color throws after the list has already been cleared.
                    add(AdjustableColorItem(ColorIds.adjustColor))
                    for (item in it) {
                        add(
                            ColorItem2(
                                item.name,
                                ColorValue(
                                    item.color?.value
                                        ?: throw RuntimeException(
                                            "Text color value is not defined"
                                        )
                                )
                            )
                        )
                    }
                }
            }

            this.backgroundColors?.let {
                uiConfigText.backgroundColorList.apply {
                    clear()
                    // Built the same way as the text colors, with its own error message.
                    add(AdjustableColorItem(ColorIds.adjustColor))
                    for (item in it) {
                        add(
                            ColorItem2(
                                item.name,
                                ColorValue(
                                    item.color?.value
                                        ?: throw RuntimeException(
                                            "Text background color value is not defined"
                                        )
                                )
                            )
                        )
                    }
                }
            }

            TextLayer.allowEmojis = allowEmojis
        } catch (noClassDef: NoClassDefFoundError) {
            // Will be caught if a module is missing. Do nothing
        }
    }
}
