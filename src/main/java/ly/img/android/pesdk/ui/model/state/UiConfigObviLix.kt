/*
 * Holds the text design panel's UI settings as persisted properties: the quick-option toolbar, the
 * design list, the panel options and a text color palette. Each property is backed by a
 * SettingDelegate that starts from the list built here, and all of them use
 * RevertStrategy.PRIMITIVE. defaultTextColor and defaultLayoutId first return an explicitly stored
 * value. When none is stored, they take the first usable entry of the color or design list and
 * write it back, so later reads return the stored value. onInitialize runs after the superclass
 * has initialized and prunes optionList according to configType.
 */
package ly.img.android.pesdk.ui.model.state

import android.graphics.Color
import android.os.Parcel
import android.os.Parcelable
import model.ColorValue
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import ly.img.android.pesdk.ui.panels.item.AdjustableColorItem
import ly.img.android.pesdk.ui.panels.item.BindablePanelItem
import ly.img.android.pesdk.ui.panels.item.ColorItem
import ly.img.android.pesdk.ui.panels.item.ColorItem2
import ly.img.android.pesdk.ui.panels.item.ColorOptionItem
import ly.img.android.pesdk.ui.panels.item.DividerItem
import ly.img.android.pesdk.ui.panels.item.IdOptionItem
import ly.img.android.pesdk.ui.panels.item.ObviLixOptionItem
import ly.img.android.pesdk.ui.panels.item.ToggleItem
import ly.img.android.pesdk.ui.panels.item.ToggleOptionItem
import ly.img.android.pesdk.ui.panels.item.ToolItem
import ly.img.android.pesdk.ui.panels.item.UnselectableOptionItem
import ly.img.android.pesdk.ui.utils.DataSourceIdItemList
import ly.img.android.pesdk.utils.DataSourceArrayList
import app.license.EditorMode
import obvilix.BlocksObviLix
import obvilix.CelebrateObviLix
import obvilix.CondensedObviLix
import obvilix.LightObviLix
import obvilix.MaskedBadgeObviLix
import obvilix.MaskedObviLix
import obvilix.RotatedObviLix
import obvilix.SpeechBubbleObviLix
import obvilix.SunshineObviLix
import obvilix.WatercolorObviLix
import textdesignres.Drawables
import textdesignres.Strings
import uires.ColorIds
import uires.DrawableIds

class UiConfigObviLix @JvmOverloads constructor(parcel: Parcel? = null) : ImglySettings(parcel) {

    /**
     * Declared as var, so the whole list can be replaced. Entries keep the order they are added in
     * here, and the two DividerItems split the list into three groups.
     */
    var quickOptionList by SettingDelegate(DataSourceArrayList<IdOptionItem>().apply {
        add(ToolItem(5))
        add(ToolItem(2))
        add(DividerItem(1))
        add(ToggleOptionItem(0))
        add(BindablePanelItem(1, Strings.panelItemName, ImageSource.create(DrawableIds.panelItemIcon)))
        add(DividerItem(1))
        add(ToggleItem(3, DrawableIds.firstToggleIcon, false))
        add(ToggleItem(4, DrawableIds.secondToggleIcon, false))
    }, DataSourceArrayList::class.java, RevertStrategy.PRIMITIVE, true, arrayOf(), null, null, null, null, null)

    /**
     * This list represents all options in the text design panel.
     */
    val obviLixList by SettingDelegate(DataSourceIdItemList().apply {
        // Order matters here: defaultLayoutId falls back to the identifier at index 0, so with
        // this list the default design is the Blocks entry unless a value is stored first.
        addItem(ObviLixOptionItem(
                BlocksObviLix.BLOCKS_ID,
                Strings.blocksName,
                ImageSource.create(Drawables.blocksThumbnail)))
        addItem(ObviLixOptionItem(
                RotatedObviLix.designId,
                Strings.rotatedName,
                ImageSource.create(Drawables.rotatedThumbnail)))
        addItem(ObviLixOptionItem(
                LightObviLix.FONT_ID,
                Strings.lightName,
                ImageSource.create(Drawables.lightThumbnail)))
        addItem(ObviLixOptionItem(
                MaskedObviLix.maskName,
                Strings.maskedName,
                ImageSource.create(Drawables.maskedThumbnail)))
        addItem(ObviLixOptionItem(
                CelebrateObviLix.FONT_ID,
                Strings.celebrateName,
                ImageSource.create(Drawables.celebrateThumbnail)))
        addItem(ObviLixOptionItem(
                SunshineObviLix.designId,
                Strings.sunshineName,
                ImageSource.create(Drawables.sunshineThumbnail)))
        addItem(ObviLixOptionItem(
                MaskedBadgeObviLix.badgeName,
                Strings.maskedBadgeName,
                ImageSource.create(Drawables.maskedBadgeThumbnail)))
        addItem(ObviLixOptionItem(
                CondensedObviLix.FONT_ID,
                Strings.condensedName,
                ImageSource.create(Drawables.condensedThumbnail)))
        addItem(ObviLixOptionItem(
                WatercolorObviLix.designId,
                Strings.watercolorName,
                ImageSource.create(Drawables.watercolorThumbnail)))
        addItem(ObviLixOptionItem(
                SpeechBubbleObviLix.speechBubbleName,
                Strings.speechBubbleName,
                ImageSource.create(Drawables.speechBubbleThumbnail)))
    }, DataSourceIdItemList::class.java, RevertStrategy.PRIMITIVE, true, arrayOf(), null, null, null, null, null)

    /**
     * This list represents the options of the text design panel.
     */
    val optionList by SettingDelegate(
            DataSourceArrayList<IdOptionItem>().apply {
                // With three entries before pruning, onInitialize removes the item with id 8
                // outside the video editor mode, leaving only the ColorItem with id 6 and the item
                // with id 7.
                add(UnselectableOptionItem(
                        8,
                        Strings.firstOptionName,
                        ImageSource.create(DrawableIds.firstOptionIcon)))
                // This color entry starts at Color.WHITE, the same value defaultTextColor resolves
                // to from the palette below.
                add(ColorItem(
                        6,
                        Color.WHITE))
                add(UnselectableOptionItem(
                        7,
                        Strings.secondOptionName,
                        ImageSource.create(Drawables.secondOptionIcon)))
            },
            DataSourceArrayList::class.java, RevertStrategy.PRIMITIVE, true, arrayOf(), null, null, null, null, null
    )

    /**
     * A list of colors to choose text color from.
     */
    val colorListValue by SettingDelegate(DataSourceArrayList<ColorItem2>().apply {
        // defaultTextColor picks the first entry that is not an AdjustableColorItem, so with this
        // list the default text color is Color.WHITE.
        add(ColorOptionItem(ColorIds.white, ColorValue(Color.WHITE)))
        // Kotlin types hex literals above Int.MAX_VALUE as Long, so toInt() is needed to get the
        // signed ARGB Int that ColorValue receives.
        add(ColorOptionItem(ColorIds.gray, ColorValue(0xFF7D7D7D.toInt())))
        add(ColorOptionItem(ColorIds.black, ColorValue(Color.BLACK)))
        add(ColorOptionItem(ColorIds.lightBlue, ColorValue(0xFF66CCFF.toInt())))
        add(ColorOptionItem(ColorIds.blue, ColorValue(0xFF6686FF.toInt())))
        add(ColorOptionItem(ColorIds.purple, ColorValue(0xFF8666FF.toInt())))
        add(ColorOptionItem(ColorIds.orchid, ColorValue(0xFFBD67E3.toInt())))
        add(ColorOptionItem(ColorIds.pink, ColorValue(0xFFFF65CB.toInt())))
        add(ColorOptionItem(ColorIds.red, ColorValue(0xFFE75050.toInt())))
        add(ColorOptionItem(ColorIds.orange, ColorValue(0xFFF28855.toInt())))
        add(ColorOptionItem(ColorIds.apricot, ColorValue(0xFFFECC66.toInt())))
        add(ColorOptionItem(ColorIds.yellow, ColorValue(0xFFFFF763.toInt())))
        add(ColorOptionItem(ColorIds.lime, ColorValue(0xFFCBFF65.toInt())))
        add(ColorOptionItem(ColorIds.lightGreen, ColorValue(0xFF9CEF96.toInt())))
        add(ColorOptionItem(ColorIds.aqua, ColorValue(0xFF54FFEA.toInt())))
    }, DataSourceArrayList::class.java, RevertStrategy.PRIMITIVE, true, arrayOf(), null, null, null, null, null)

    /**
     * Exposes colorListValue under the ArrayList<ColorItem2> type.
     */
    val colorArrayList: ArrayList<ColorItem2> get() = colorListValue

    /**
     * Null means no default color has been stored. The boxed Integer class (javaObjectType) lets
     * the setting hold null.
     */
    var defaultTextColorValue: Int? by SettingDelegate(null, Int::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf(), null, null, null, null, null)
    /**
     * Throws when no value is stored and the palette is empty, so callers reading it must ensure
     * at least one color exists.
     */
    val defaultTextColor: Int
        get() {
            return defaultTextColorValue ?: run {
                // An empty list skips the lookup and falls through to the exception below.
                if(colorListValue.size > 0) {
                    // If every entry is an AdjustableColorItem, firstOrNull returns null and the
                    // !! throws a NullPointerException, not the RuntimeException below.
                    val color = colorListValue.firstOrNull { it !is AdjustableColorItem }!!.color.colorInt
                    // Storing the resolved color fixes the default: a later reorder of
                    // colorListValue no longer changes it.
                    defaultTextColorValue = color
                    return color
                }

                // Reached only when no default color is stored and colorListValue is empty.
                throw RuntimeException("The UiConfigObviLix.textColorList is empty, please provide at minimum one item "
                        + "or set UiConfigObviLix.setDefaultTextColor(int color)")
            }
        }

    /**
     * Null means no default layout id has been stored, which makes defaultLayoutId fall back to
     * obviLixList.
     */
    var defaultLayoutIdValue: String? by SettingDelegate(null, String::class.java, RevertStrategy.PRIMITIVE, true, arrayOf(), null, null, null, null, null)
    val defaultLayoutId: String
        get() {
            // A stored id wins even if it no longer matches any entry in obviLixList.
            return defaultLayoutIdValue ?: run {
                if(obviLixList.size > 0) {
                    // Assumes the first entry is a ObviLixOptionItem. Any other item type makes
                    // this cast throw ClassCastException.
                    val id = (obviLixList[0] as ObviLixOptionItem).identifier
                    // The result is cached, so the default layout stays fixed after the first read
                    // even if obviLixList is reordered later.
                    defaultLayoutIdValue = id
                    return id
                }

                // Reached only when no default layout id was set and obviLixList is empty.
                throw RuntimeException("The UiConfigObviLix.obviLixList is empty, please provide at minimum one item "
                        + "or set UiConfigObviLix.setDefaultLayoutId((String id)")
            }
        }

    override fun isValid(): Boolean {
        return false
    }

    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any {
        return super.clone()
    }

    /**
     * The superclass must initialize first, because the removal below reads configType.
     */
    override fun onInitialize() {
        super.onInitialize()

        // The option with id 8 is only kept for the video editor.
        if (configType != EditorMode.VESDK) {
            // removeAll deletes every entry with id 8 and does nothing when none is left, so a
            // repeated call is harmless.
            optionList.removeAll { it.optionId == 8 }
        }
    }


    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<UiConfigObviLix> = object : Parcelable.Creator<UiConfigObviLix> {

            override fun createFromParcel(source: Parcel): UiConfigObviLix {
                return UiConfigObviLix(source)
            }

            // The array is filled with nulls; the framework fills in the slots.
            override fun newArray(size: Int): Array<UiConfigObviLix?> {
                return arrayOfNulls(size)
            }
        }
    }

}
