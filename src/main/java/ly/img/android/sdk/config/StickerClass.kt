/*
 * Turns an optional sticker configuration into editor settings. It gathers the sticker packs whose
 * classes load, registers their stickers as assets, and then rebuilds the sticker tool's color
 * list, option list, canvas quick options and sticker list from the fields that are set. A null
 * field leaves its part of the settings unchanged, except categories, where null installs the
 * featured packs instead. Packs are collected and registered first because the category step
 * matches configured ids against them and registers new stickers in the same AssetConfig. Missing
 * pack classes are skipped through NoClassDefFoundError catches, while RuntimeExceptions for
 * missing required values leave applyOn.
 */
package ly.img.android.sdk.config

import android.util.Log
import model.ColorValue
import assets.ItemDataSource
import app.events.SettingsList
import stickerres.ImglyIds
import app.license.EditorMode
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.ui.model.state.UiConfigSticker
import ly.img.android.pesdk.backend.model.state.AssetConfig
import ly.img.android.pesdk.ui.panels.item.AddPersonalStickerItem
import ly.img.android.pesdk.ui.panels.item.AdjustableColorItem
import ly.img.android.pesdk.ui.panels.item.BindablePanelItem
import ly.img.android.pesdk.ui.panels.item.CheckableItem
import ly.img.android.pesdk.ui.panels.item.ColorOptionItem
import ly.img.android.pesdk.ui.panels.item.GroupSeparatorItem
import ly.img.android.pesdk.ui.panels.item.IconOptionItem
import ly.img.android.pesdk.ui.panels.item.IdentifiedItem
import ly.img.android.pesdk.ui.panels.item.ImageSourceItem
import ly.img.android.pesdk.ui.panels.item.ListOptionItem
import ly.img.android.pesdk.ui.panels.item.ThumbnailOptionItem
import ly.img.android.pesdk.ui.panels.item.ToggleItem
import ly.img.android.pesdk.ui.utils.DataSourceIdItemList
import primarypack.StickerPackPrimary
import uires.ColorIds
import uires.DrawableIds
import secondarypack.StickerPackSecondary
import stickerpack.StickerPackItem
import tertiarypack.StickerPackTertiary

/**
 * Holds the sticker options to apply; each field is nullable and is read only inside applyOn.
 */
class StickerClass {

    /**
     * Only the value true adds the add-personal-sticker entry at the head of the sticker list;
     * null and false both leave it out.
     */
    var personalStickers : Boolean? = null
    /**
     * Applied to ItemDataSource.personalStickerOptionMode, a value reached through the class
     * rather than through any one item; null keeps whatever mode is already set there.
     */
    var defaultPersonalStickerTintMode : TintMode? = null
    /**
     * Each palette must carry a color or applyOn throws; the array order is the swatch order after
     * the leading custom-color entry.
     */
    var colors : Array<ColorPalette>? = null

    /**
     * Read in order, and each matched action appends its item, so a repeated action appears twice
     * and COLOR contributes two entries.
     */
    var actions : Array<StickerAction>? = null
    /**
     * Used only for membership tests, so order and duplicates here do not change the quick
     * options, which follow a fixed layout.
     */
    var canvasActions : Array<StickerCanvasAction>? = null

    /**
     * Each category needs an identifier; when this is null, the featured packs replace the sticker
     * lists instead.
     */
    var categories : Array<StickerCategoryClass>? = null

    /**
     * Needs a SettingsList that provides AssetConfig and UiConfigSticker; each list it clears is
     * refilled here, but an exception thrown after a clear leaves that list only partly filled.
     */
    fun applyOn(settingsList: SettingsList) {
        // Because of the outer catch, a class that fails to load at any later step silently ends
        // the method, and the changes made before it are kept.
        try {
            val defaultPack = DataSourceIdItemList()
            val featuredStickers = DataSourceIdItemList()
            // Each pack has its own try, so an absent pack class drops only that pack; defaultPack
            // backs the category lookup, and featuredStickers is used only when no categories are
            // configured.
            try {
                defaultPack.add(StickerPackPrimary.getStickerPackItem())
                featuredStickers.add(StickerPackPrimary.getStickerPackItem())
            } catch (err: NoClassDefFoundError) {
            }
            try {
                defaultPack.add(StickerPackSecondary.getStickerPackItem())
                featuredStickers.add(StickerPackSecondary.getStickerPackItem())
            } catch (err: NoClassDefFoundError) {
            }
            try {
                defaultPack.add(StickerPackTertiary.getStickerPackItem())

                // The tertiary pack is always available for category lookup, but it is featured
                // only in the VESDK editor mode.
                if (settingsList.configType == EditorMode.VESDK)
                    featuredStickers.add(StickerPackTertiary.getStickerPackItem())
            } catch (err: NoClassDefFoundError) {
            }
            try {
                // Added to defaultPack only, so it can be matched by category id but is never
                // featured.
                defaultPack.add(StickerPackItem())
            } catch (err: NoClassDefFoundError) {
            }

            // Collects the contents of the same three packs; this is the list searched by sticker
            // id in the category step and the set registered as assets just below.
            val fontList = DataSourceIdItemList()
            try {
                fontList += StickerPackPrimary.getStickerPack()
            } catch (err: NoClassDefFoundError) {
            }
            try {
                fontList += StickerPackSecondary.getStickerPack()
            } catch (err: NoClassDefFoundError) {
            }
            try {
                fontList += StickerPackTertiary.getStickerPack()
            } catch (err: NoClassDefFoundError) {
            }

            // The packs' stickers are assets too, so a sticker picked in the tool and one a saved edit names are found
            // by their id.
            val assetSourceConfig = settingsList.getSettingsModel(AssetConfig::class.java)
            // Each item is registered under its own identifier, with its thumbnailSource as the
            // image.
            for (item in fontList) assetSourceConfig.addAssets(ItemDataSource(item!!.identifier, item.thumbnailSource))

            val optionStickerConfig = settingsList.getSettingsModel(UiConfigSticker::class.java)
            // The color list is rebuilt from scratch, with a custom-color item first and then one
            // ColorOptionItem per palette; for example, two palettes give three entries.
            colors?.also { allColors ->
                val stickerColorList = optionStickerConfig.stickerColorList
                stickerColorList.clear()

                stickerColorList.add(AdjustableColorItem(ColorIds.customColor))
                for (palette in allColors) {
                    val name = palette.name
                    val color =
                        palette.color ?: throw RuntimeException("Sticker color value is not defined")
                    stickerColorList.add(ColorOptionItem(name, ColorValue(color.value)))
                }
            }

            // Maps each TintMode one to one onto a StickerOptionMode, and the when expression
            // covers every TintMode constant.
            defaultPersonalStickerTintMode?.also { tintMode ->
                ItemDataSource.personalStickerOptionMode =
                    when (tintMode) {
                        TintMode.NONE -> ItemDataSource.StickerOptionMode.NO_OPTIONS
                        TintMode.SOLID -> ItemDataSource.StickerOptionMode.SOLID_STICKER
                        TintMode.COLORIZED -> ItemDataSource.StickerOptionMode.COLORIZED_STICKER
                        TintMode.ADJUSTMENTS -> ItemDataSource.StickerOptionMode.ADJUSTMENT_OPTIONS
                    }
            }

            actions?.also { colorActions ->
                val optionList = optionStickerConfig.optionList
                optionList.clear()

                // The else branch adds nothing, so any action not matched above is dropped without
                // error.
                for (action in colorActions) when (action) {
                    StickerAction.STRAIGHTEN -> optionList.add(IconOptionItem(5))
                    StickerAction.BRIGHTNESS -> optionList.add(IconOptionItem(12))
                    StickerAction.CONTRAST -> optionList.add(IconOptionItem(10))
                    StickerAction.SATURATION -> optionList.add(IconOptionItem(11))
                    StickerAction.OPACITY -> optionList.add(IconOptionItem(13))
                    StickerAction.REPLACE -> optionList.add(IconOptionItem(14))
                    StickerAction.REMOVE_BACKGROUND -> optionList.add(CheckableItem(
                        15,
                        ImglyIds.checkableOption,
                        DrawableIds.checkableOptionIcon
                    ))
                    StickerAction.DURATION -> optionList.add(IconOptionItem(16))
                    StickerAction.COLOR -> {
                        optionList.add(ThumbnailOptionItem(2, 0))
                        optionList.add(ThumbnailOptionItem(1, 0))
                    }
                    else -> {}
                }
            }

            // Three groups in fixed order: add/delete, flip/to-front, undo/redo. takeIf turns each
            // unrequested button into null, so [DELETE, UNDO] leaves a null in the add and redo
            // slots for fillWithGroups. Both toggles start as false.
            canvasActions?.also { i ->
                GroupSeparatorItem.fillWithGroups(
                    target = optionStickerConfig.quickOptionList,
                    groups = listOf(
                        listOf(
                            BindablePanelItem(
                                0,
                                ImglyIds.add,
                                ImageSource.create(DrawableIds.imgly_icon_add)
                            ).takeIf { i.contains(StickerCanvasAction.ADD) },
                            BindablePanelItem(
                                7,
                                ImglyIds.delete,
                                ImageSource.create(DrawableIds.imgly_icon_delete)
                            ).takeIf { i.contains(StickerCanvasAction.DELETE) }
                        ),
                        listOf(
                            BindablePanelItem(
                                3,
                                ImglyIds.horizontalFlip,
                                ImageSource.create(DrawableIds.imgly_icon_horizontal_flip)
                            ).takeIf { i.contains(StickerCanvasAction.FLIP) },
                            BindablePanelItem(
                                6,
                                ImglyIds.toFront,
                                ImageSource.create(DrawableIds.imgly_icon_to_front)
                            ).takeIf { i.contains(StickerCanvasAction.BRINGTOFRONT) }
                        ),
                        listOf(
                            ToggleItem(
                                9,
                                DrawableIds.firstToggleIcon,
                                false
                            ).takeIf { i.contains(StickerCanvasAction.UNDO) },
                            ToggleItem(
                                8,
                                DrawableIds.secondToggleIcon,
                                false
                            ).takeIf { i.contains(StickerCanvasAction.REDO) }
                        )
                    )
                )
            }

            // also returns its receiver, so the run block after this one executes only when
            // categories is null; an empty array clears the list and adds at most the personal
            // sticker item.
            categories?.also { categoriesJson ->
                val stickerList = optionStickerConfig.stickerList
                stickerList.clear()

                // at first add personal sticker item
                if (personalStickers == true)
                    stickerList.add(AddPersonalStickerItem())

                for (categoryConfig in categoriesJson) {
                    // A missing identifier throws here and aborts the whole method, leaving the
                    // categories processed so far in the cleared list.
                    val stickerListIdentifier = categoryConfig.identifier
                        ?: throw RuntimeException("Sticker category must have an identifier")

                    // try to find the id from default pack
                    val stickerCategoryItem: IdentifiedItem? = defaultPack.findByIdRecursive(stickerListIdentifier, true)
                    // The provider receives the default-pack match, which is null for an unknown
                    // id, and it runs before the category's items are read.
                    categoryConfig.provider?.applyOn(settingsList, stickerCategoryItem)

                    // when there are stickers in the configuration
                    if (categoryConfig.items != null) {
                        val stickerJsonsA = categoryConfig.items!!
                        // Each configured sticker becomes one entry, in configuration order; an
                        // unknown id without a stickerURI throws and aborts the whole method.
                        val stickerItemItems = stickerJsonsA
                            .map { stickerJson: Sticker ->
                                val categoryItemIdentifier = stickerJson.identifier
                                    ?: throw RuntimeException("Sticker item must have an identifier")

                                // find sticker in list and update them if needed
                                val imageItem: IdentifiedItem? = fontList.findById(categoryItemIdentifier)
                                // A match in fontList is changed in place: a configured name or
                                // thumbnail overwrites the pack's own value, and absent values
                                // leave it as it was.
                                imageItem?.also { foundItem ->
                                    stickerJson.name?.also { foundItem.name = it }
                                    stickerJson.thumbnailURI?.uri?.also {
                                        foundItem.thumbnailSource = ImageSource.create(it)
                                    }
                                }

                                (imageItem as? ImageSourceItem) ?: run {
                                    // if it needs to be added as a new item
                                    // add the item to the asset source config
                                    val sticker = stickerJson.stickerURI?.uri?.let { ImageSource.create(it) }
                                        ?: throw RuntimeException("Sticker stickerURI is missing")
                                    // This runs when no item was found, or when the found item is
                                    // not an ImageSourceItem. The sticker is then registered under its
                                    // identifier, and a null tintMode means NO_OPTIONS.
                                    assetSourceConfig.addAssets(
                                        ItemDataSource(
                                            categoryItemIdentifier,
                                            sticker,
                                            when (stickerJson.tintMode) {
                                                TintMode.NONE -> ItemDataSource.StickerOptionMode.NO_OPTIONS
                                                TintMode.SOLID -> ItemDataSource.StickerOptionMode.SOLID_STICKER
                                                TintMode.COLORIZED -> ItemDataSource.StickerOptionMode.COLORIZED_STICKER
                                                TintMode.ADJUSTMENTS -> ItemDataSource.StickerOptionMode.ADJUSTMENT_OPTIONS
                                                null -> ItemDataSource.StickerOptionMode.NO_OPTIONS
                                            }
                                        )
                                    )
                                    // The entry's thumbnail falls back to the sticker image itself
                                    // when no thumbnailURI is given.
                                    val itemThumbnailSource =
                                        stickerJson.thumbnailURI?.uri?.let { ImageSource.create(it) }
                                            ?: stickerJson.stickerURI?.uri?.let { ImageSource.create(it) }
                                    ImageSourceItem(
                                        categoryItemIdentifier,
                                        stickerJson.name,
                                        itemThumbnailSource
                                    )
                                }
                            }

                        // The category icon is the first non-null of: the configured thumbnailURI,
                        // the default-pack category's thumbnail, the thumbnailURI of the first
                        // configured sticker that has one, and a default icon. For a category
                        // absent from defaultPack with stickers [a without a thumbnail, b with
                        // thumbnail X], the icon is X.
                        val thumbnailSource =
                            categoryConfig.thumbnailURI?.uri?.let { ImageSource.create(it) }
                                ?: stickerCategoryItem?.thumbnailSource
                                ?: categoryConfig.items
                                        ?.firstOrNull { it.thumbnailURI?.uri != null }
                                        ?.thumbnailURI?.uri?.let { ImageSource.create(it) }
                                ?: ImageSource.create(res.DrawableIds.defaultIcon)
                        // The name falls back to the default-pack category's name and can end up
                        // null; the entry holds only the configured stickers, not the pack's own
                        // list.
                        stickerList.add(
                            ListOptionItem(
                                stickerListIdentifier,
                                categoryConfig.name ?: stickerCategoryItem?.name,
                                thumbnailSource,
                                stickerItemItems
                            )
                        )
                    } else {
                        // when there are no sticker items in the configuration

                        // try to find sticker id in expected sticker list
                        if (stickerCategoryItem == null) {
                            // not found in expected sticker list
                            Log.i(
                                "ConfigLoader",
                                "Does not found sticker category with id $stickerListIdentifier"
                            )
                        } else {
                            // found in expected sticker list so, apply config to install it
                            categoryConfig.thumbnailURI?.uri?.also { sourceUri ->
                                stickerCategoryItem.thumbnailSource = ImageSource.create(sourceUri)
                            }
                            categoryConfig.name?.also { labelText ->
                                stickerCategoryItem.name = labelText
                            }
                            // Without items, a known category is added as the very object found
                            // above, carrying the overrides just applied; an unknown one is only
                            // logged and left out of the list.
                            stickerList.add(stickerCategoryItem)
                        }
                    }
                }

            } ?: run {
                // When no sticker config is set add featured
                val stickerList = ArrayList(featuredStickers)
                // at first add personal sticker before featured ones
                if (personalStickers == true)
                    // Index 0 puts the personal item before the featured packs, which were copied
                    // into a new ArrayList, so featuredStickers itself is not changed.
                    stickerList.add(0, AddPersonalStickerItem())
                // Unlike the category branch, this hands the whole list to setStickerLists instead
                // of filling stickerList in place.
                optionStickerConfig.setStickerLists(stickerList)
            }

        } catch (err: NoClassDefFoundError) {
        }
    }
}
