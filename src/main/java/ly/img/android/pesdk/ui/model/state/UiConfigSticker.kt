/*
 * Holds the sticker tool's UI settings: the sticker category list, the tool's option and
 * quick-option items, and the sticker color palette, each a delegated setting built from a default
 * value. The sticker categories are reached through stickerList, which setStickerLists replaces
 * wholesale, findItemById searches and addPersonalSticker edits by rebuilding the personal
 * category container. onInitialize trims optionList according to the editor mode after the
 * superclass has initialized. CREATOR lets Android recreate the settings from a Parcel through the
 * same constructor.
 */
package ly.img.android.pesdk.ui.model.state

import android.os.Parcel
import android.os.Parcelable

import app.license.EditorMode

import stickerres.ImglyIds

import model.ColorValue

import uires.ColorIds
import uires.DrawableIds

import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import ly.img.android.pesdk.ui.panels.item.AddPersonalStickerItem
import ly.img.android.pesdk.ui.panels.item.CheckableItem
import ly.img.android.pesdk.ui.panels.item.ColorItem2
import ly.img.android.pesdk.ui.panels.item.AdjustableColorItem
import ly.img.android.pesdk.ui.panels.item.IdentifiedItem
import ly.img.android.pesdk.ui.panels.item.ImageSourceItem
import ly.img.android.pesdk.ui.panels.item.DividerItem
import ly.img.android.pesdk.ui.panels.item.ListOptionItem
import ly.img.android.pesdk.ui.panels.item.IdOptionItem
import ly.img.android.pesdk.ui.panels.item.ThumbnailOptionItem
import ly.img.android.pesdk.ui.panels.item.IconOptionItem
import ly.img.android.pesdk.ui.panels.item.BindablePanelItem
import ly.img.android.pesdk.ui.panels.item.ToggleItem
import ly.img.android.pesdk.ui.utils.DataSourceIdItemList
import ly.img.android.pesdk.utils.DataSourceArrayList

/**
 * The parcel defaults to null for freshly built settings, while CREATOR passes the real Parcel
 * when restoring.
 */
class UiConfigSticker constructor(parcel: Parcel? = null) : ImglySettings(parcel) {

    /**
     * Starts as an empty list and is only filled through setStickerLists or addPersonalSticker,
     * both of which go through the stickerList getter.
     */
    @Suppress("MemberVisibilityCanBePrivate")
    val stickerListsValue: DataSourceIdItemList by SettingDelegate(
        DataSourceIdItemList(),
        DataSourceIdItemList::class.java,
        RevertStrategy.PRIMITIVE,
        true,
        arrayOf<String>(),
        null,
        null,
        null,
        null,
        null
    )

    /**
     * Option items of the sticker tool.
     */
    val optionList: DataSourceArrayList<IdOptionItem> by SettingDelegate(
        DataSourceArrayList<IdOptionItem>().apply {
            // Items are appended in this order, and onInitialize later removes every item whose
            // optionId is 16 when the editor is not in VESDK mode.
            this += IconOptionItem(16)
            this += IconOptionItem(14)
            this += IconOptionItem(13)
            this += CheckableItem(15, ImglyIds.checkableOption, DrawableIds.checkableOptionIcon)
            this += ThumbnailOptionItem(2, 0)
            this += ThumbnailOptionItem(1, 0)
            this += IconOptionItem(12)
            this += IconOptionItem(10)
            this += IconOptionItem(11)
        },
        DataSourceArrayList::class.java,
        RevertStrategy.PRIMITIVE,
        true,
        arrayOf<String>(),
        null,
        null,
        null,
        null,
        null
    )

    /**
     * Quick option items of the sticker tool.
     */
    val quickOptionList: DataSourceArrayList<IdOptionItem> by SettingDelegate(
        DataSourceArrayList<IdOptionItem>().apply {

            this += BindablePanelItem(
                0,
                ImglyIds.add,
                ImageSource.create(DrawableIds.imgly_icon_add)
            )
            this += BindablePanelItem(
                7,
                ImglyIds.delete,
                ImageSource.create(
                    DrawableIds.imgly_icon_delete
                )
            )
            // Both dividers use the same id 1, so the quick options fall into three groups: add
            // and delete, flip and to-front, then the two toggles.
            this += DividerItem(1)
            this += BindablePanelItem(
                3,
                ImglyIds.horizontalFlip,
                ImageSource.create(
                    DrawableIds.imgly_icon_horizontal_flip
                )
            )
            this += BindablePanelItem(
                6,
                ImglyIds.toFront,
                ImageSource.create(DrawableIds.imgly_icon_to_front)
            )
            this += DividerItem(1)
            this += ToggleItem(
                9,
                DrawableIds.firstToggleIcon,
                false
            )
            this += ToggleItem(
                8,
                DrawableIds.secondToggleIcon,
                false
            )

        },
        DataSourceArrayList::class.java,
        RevertStrategy.PRIMITIVE,
        true,
        arrayOf<String>(),
        null,
        null,
        null,
        null,
        null
    )

    /**
     * Colors offered for stickers.
     */
    val stickerColorList: DataSourceArrayList<ColorItem2> by SettingDelegate(
        DataSourceArrayList<ColorItem2>().apply {
            // The adjustable custom color comes first, ahead of the fixed palette.
            this += AdjustableColorItem(ColorIds.customColor)

            // A color value of 0 has alpha 0, giving a fully transparent entry.
            this += ColorItem2(ColorIds.transparent, ColorValue(0))
            // The hex literal exceeds Int.MAX_VALUE and is therefore a Long; toInt keeps the low
            // 32 bits as an ARGB int, so opaque white becomes -1.
            this += ColorItem2(ColorIds.white, ColorValue(0xFFFFFFFF.toInt()))
            this += ColorItem2(ColorIds.gray, ColorValue(0xFF7D7D7D.toInt()))
            this += ColorItem2(ColorIds.black, ColorValue(0xFF000000.toInt()))
            this += ColorItem2(ColorIds.lightBlue, ColorValue(0xFF66CCFF.toInt()))
            this += ColorItem2(ColorIds.blue, ColorValue(0xFF6686FF.toInt()))
            this += ColorItem2(ColorIds.purple, ColorValue(0xFF8666FF.toInt()))
            this += ColorItem2(ColorIds.violet, ColorValue(0xFFBD67E3.toInt()))
            this += ColorItem2(ColorIds.pink, ColorValue(0xFFFF65CB.toInt()))
            this += ColorItem2(ColorIds.red, ColorValue(0xFFE75050.toInt()))
            this += ColorItem2(ColorIds.orange, ColorValue(0xFFF28855.toInt()))
            this += ColorItem2(ColorIds.gold, ColorValue(0xFFFECC66.toInt()))
            this += ColorItem2(ColorIds.yellow, ColorValue(0xFFFFF763.toInt()))
            this += ColorItem2(ColorIds.lime, ColorValue(0xFFCBFF65.toInt()))
            this += ColorItem2(ColorIds.green, ColorValue(0xFF9CEF96.toInt()))
            this += ColorItem2(ColorIds.turquoise, ColorValue(0xFF54FFEA.toInt()))
        },
        DataSourceArrayList::class.java,
        RevertStrategy.PRIMITIVE,
        true,
        arrayOf<String>(),
        null,
        null,
        null,
        null,
        null
    )

    /**
     * An alias for stickerListsValue, so every sticker-list method works on the same underlying
     * list.
     */
    val stickerList: DataSourceIdItemList
        get() = stickerListsValue

    /**
     * Replaces the sticker lists.
     *
     * @param stickerLists the new sticker lists
     */
    fun setStickerLists(stickerLists: List<*>) {
        // Each element is cast to IdentifiedItem?, so nulls pass through but an element of any
        // other type throws ClassCastException.
        stickerList.replaceItems(stickerLists.map { it as IdentifiedItem? }.toMutableList())
    }

    fun addPersonalSticker(imageStickerItem: ImageSourceItem) {
        // This category id string is repeated below and must stay identical in all three places,
        // or an existing personal category is not found and a second one is inserted.
        val foundItem = findItemById("imgly_sticker_category_personal")
        val customStickerListItem = foundItem as? ListOptionItem
        val items: ArrayList<IdentifiedItem> =
            if (customStickerListItem != null) {
                // The old items are copied into a new list rather than edited in place;
                // filterIsInstance drops nulls and anything that is not an IdentifiedItem.
                ArrayList(customStickerListItem.items.filterIsInstance<IdentifiedItem>())
            } else {
                ArrayList(1)
            }
        // The new sticker is appended after all existing personal stickers.
        items.add(imageStickerItem)

        // Index of the existing personal category, or, if there is none, of the first item that is no AddPersonalStickerItem
        val indexOfFirst = stickerList.indexOfFirst {
            // Example: for [AddPersonal, Cat1, personal] with an existing category the result is
            // 2; without a category it is 1, the first item after the add button.
            it !is AddPersonalStickerItem && (it?.identifier == "imgly_sticker_category_personal" || customStickerListItem == null)
        }

        // The category thumbnail is always taken from the sticker just added.
        val newContainer = ListOptionItem(
            "imgly_sticker_category_personal",
            ImglyIds.personalStickers,
            imageStickerItem.thumbnailSource,
            items
        )

        // -1 comes back when the list is empty or holds only AddPersonalStickerItem entries, so
        // the new category is appended at the end.
        if (indexOfFirst <= -1) {
            stickerList.addItem(newContainer)
        } else if (customStickerListItem == null) {
            // Inserting shifts the item at that index and all later items one place right, so the
            // category lands just ahead of them.
            stickerList.add(indexOfFirst, newContainer)
        } else {
            // An existing category is replaced at the same index, keeping its position in the
            // list.
            stickerList[indexOfFirst] = newContainer
        }
    }

    /**
     * Widens clone to public, delegating entirely to the superclass.
     */
    public override fun clone(): Any = super.clone()

    override fun onInitialize() {
        super.onInitialize()
        // configType is read from the superclass, which is why super.onInitialize runs first.
        if (configType != EditorMode.VESDK) {
            // Option 16 is only offered in VESDK mode
            optionList.removeAll { it.optionId == 16 }
        }
    }

    /**
     * Delegates the lookup to the list's own findById, so any missing id yields null.
     */
    fun findItemById(id: String): IdentifiedItem? = stickerList.findById(id)

    companion object {
        // JvmField exposes CREATOR as a static Java field, which is where Android's Parcelable
        // machinery looks for it.
        @JvmField
        val CREATOR: Parcelable.Creator<UiConfigSticker> = object : Parcelable.Creator<UiConfigSticker> {
            override fun createFromParcel(source: Parcel): UiConfigSticker = UiConfigSticker(source)
            // The returned array is filled with nulls, for the caller to populate.
            override fun newArray(size: Int): Array<UiConfigSticker?> = arrayOfNulls(size)
        }
    }
}
