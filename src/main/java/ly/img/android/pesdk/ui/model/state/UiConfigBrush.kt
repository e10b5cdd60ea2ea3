/*
 * Holds the brush tool's configuration as delegated ImglySettings properties, each with the
 * default given first to its SettingDelegate. The colour, option and quick-option lists are
 * DataSourceArrayLists, so an OptionAdapter given one with observe set to true follows later
 * changes to it. CREATOR rebuilds the settings from a Parcel through the parcel constructor.
 */
package ly.img.android.pesdk.ui.model.state

import android.graphics.Color
import android.os.Parcel
import android.os.Parcelable
import ly.img.android.R
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import ly.img.android.pesdk.ui.panels.item.BindablePanelItem
import ly.img.android.pesdk.ui.panels.item.ColorItem
import ly.img.android.pesdk.ui.panels.item.ColorItem2
import ly.img.android.pesdk.ui.panels.item.IdOptionItem
import ly.img.android.pesdk.utils.DataSourceArrayList
import model.ColorValue

/**
 * The brush tools' configuration: the brush colours, the colour a brush starts with, the size and
 * hardness ranges of the slider, and the brush panel's options and quick options.
 */
class UiConfigBrush @JvmOverloads constructor(parcel: Parcel? = null) : ImglySettings(parcel) {

    /**
     * Starts as white, the first of the brush colours and the colour of option item 4.
     */
    var defaultBrushColor: Int by SettingDelegate(Color.WHITE, Int::class.javaObjectType, RevertStrategy.NONE, false, arrayOf(), null, null, null, null, null)

    /** Brush sizes and hardness are relative: a size is a part of the image's shorter side. */
    var minimumSize: Float by SettingDelegate(0.005f, Float::class.javaObjectType, RevertStrategy.NONE, false, arrayOf(), null, null, null, null, null)
    /**
     * By the rule above, on an image whose shorter side is 2000 px the default range runs from 10
     * px to 500 px.
     */
    var maximumSize: Float by SettingDelegate(0.25f, Float::class.javaObjectType, RevertStrategy.NONE, false, arrayOf(), null, null, null, null, null)
    /**
     * Hardness runs from 0 to 1 by default.
     */
    var minimumHardness: Float by SettingDelegate(0f, Float::class.javaObjectType, RevertStrategy.NONE, false, arrayOf(), null, null, null, null, null)
    var maximumHardness: Float by SettingDelegate(1f, Float::class.javaObjectType, RevertStrategy.NONE, false, arrayOf(), null, null, null, null, null)

    /**
     * Seven entries, each a colour-name string resource paired with a ColorValue.
     */
    var brushColorList: DataSourceArrayList<ColorItem2> by SettingDelegate(DataSourceArrayList<ColorItem2>().apply {
        add(ColorItem2(R.string.imgly_color_white, ColorValue(Color.WHITE)))
        add(ColorItem2(R.string.imgly_color_gray, ColorValue(Color.GRAY)))
        add(ColorItem2(R.string.imgly_color_black, ColorValue(Color.BLACK)))
        add(ColorItem2(R.string.imgly_color_red, ColorValue(Color.RED)))
        add(ColorItem2(R.string.imgly_color_yellow, ColorValue(Color.YELLOW)))
        add(ColorItem2(R.string.imgly_color_green, ColorValue(Color.GREEN)))
        add(ColorItem2(R.string.imgly_color_blue, ColorValue(Color.BLUE)))
    }, DataSourceArrayList::class.java, RevertStrategy.NONE, false, arrayOf(), null, null, null, null, null)

    /** Option ids of BrushToolPanel: 4 colour, 1 size, 5 hardness, 7 clear the painting. */
    var optionList: DataSourceArrayList<IdOptionItem> by SettingDelegate(DataSourceArrayList<IdOptionItem>().apply {
        // ColorItem sits in an IdOptionItem list, so it is an IdOptionItem with id 4 that also
        // carries a colour.
        add(ColorItem(4, Color.WHITE))
        add(IdOptionItem(1, R.string.imgly_brush_option_size))
        add(IdOptionItem(5, R.string.imgly_brush_option_hardness))
        add(IdOptionItem(7, R.string.imgly_brush_option_clear))
    }, DataSourceArrayList::class.java, RevertStrategy.NONE, false, arrayOf(), null, null, null, null, null)

    /** Quick options: 6 brings the painting to the front, 3 undo, 2 redo. */
    var quickOptionList: DataSourceArrayList<IdOptionItem> by SettingDelegate(DataSourceArrayList<IdOptionItem>().apply {
        // Each quick option is a BindablePanelItem with an id and a label string, and null as its
        // third argument.
        add(BindablePanelItem(6, R.string.imgly_option_to_front, null))
        add(BindablePanelItem(3, R.string.imgly_button_undo, null))
        add(BindablePanelItem(2, R.string.imgly_button_redo, null))
    }, DataSourceArrayList::class.java, RevertStrategy.NONE, false, arrayOf(), null, null, null, null, null)

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<UiConfigBrush> {
            override fun createFromParcel(source: Parcel) = UiConfigBrush(source)
            override fun newArray(size: Int) = arrayOfNulls<UiConfigBrush>(size)
        }
    }
}
