package ly.img.android.pesdk.ui.model.state

import android.graphics.Color
import android.graphics.Paint
import android.os.Parcel
import android.os.Parcelable
import app.license.EditorMode
import assets.Font
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.AssetConfig
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import ly.img.android.pesdk.ui.panels.item.AlignmentItem
import ly.img.android.pesdk.ui.panels.item.BindablePanelItem
import ly.img.android.pesdk.ui.panels.item.ColorItem2
import ly.img.android.pesdk.ui.panels.item.FilterItem
import ly.img.android.pesdk.ui.panels.item.FontPreviewItem
import ly.img.android.pesdk.ui.panels.item.IconItem
import ly.img.android.pesdk.ui.panels.item.IdOptionItem
import ly.img.android.pesdk.ui.panels.item.ImagePairItem
import ly.img.android.pesdk.ui.utils.DataSourceIdItemList
import ly.img.android.pesdk.utils.DataSourceArrayList
import model.ColorValue
import res.StringIds

/**
 * The configuration of the text tool: the fonts to choose from, the option list (font, colours,
 * alignment, duration), the quick options on the canvas, the colour palettes and the defaults of
 * a new text.
 */
class UiConfigText @JvmOverloads constructor(parcel: Parcel? = null) : ImglySettings(parcel) {

    /** The fonts of the font panel; empty until [setDefaultFonts], then the registered fonts. */
    val fontList by SettingDelegate(
        DataSourceIdItemList(), DataSourceIdItemList::class.java, RevertStrategy.PRIMITIVE, true, arrayOf(), null, null, null, null, null
    )

    /** The options of the text option panel; ids as TextOptionToolPanel handles them. */
    val actionList by SettingDelegate(DataSourceArrayList<IdOptionItem>().apply {
        add(IconItem(2))
        add(ImagePairItem(3, 0))
        add(ImagePairItem(4, 0))
        add(AlignmentItem(5, Paint.Align.CENTER))
        add(IconItem(13))
    }, DataSourceArrayList::class.java, RevertStrategy.PRIMITIVE, true, arrayOf(), null, null, null, null, null)

    /** The quick options over the canvas: add, delete, flips, bring to front, undo, redo. */
    val canvasList by SettingDelegate(DataSourceArrayList<IdOptionItem>().apply {
        add(FilterItem(0))
        add(FilterItem(9))
        add(IconItem(6))
        add(IconItem(7))
        add(FilterItem(8))
        add(BindablePanelItem(11, StringIds.undo, null))
        add(BindablePanelItem(12, StringIds.redo, null))
    }, DataSourceArrayList::class.java, RevertStrategy.PRIMITIVE, true, arrayOf(), null, null, null, null, null)

    val textColorList by SettingDelegate(colorList(), DataSourceArrayList::class.java, RevertStrategy.PRIMITIVE, true, arrayOf(), null, null, null, null, null)

    val backgroundColorList by SettingDelegate(DataSourceArrayList<ColorItem2>().apply {
        add(ColorItem2(StringIds.colorTransparent, ColorValue(Color.TRANSPARENT)))
        addAll(colorList())
    }, DataSourceArrayList::class.java, RevertStrategy.PRIMITIVE, true, arrayOf(), null, null, null, null, null)

    var defaultTextColor: Int by SettingDelegate(
        Color.WHITE, Int::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf(), null, null, null, null, null
    )

    var defaultBackgroundColor: Int by SettingDelegate(
        Color.TRANSPARENT, Int::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf(), null, null, null, null, null
    )

    var defaultAlignment: Paint.Align by SettingDelegate(
        Paint.Align.CENTER, Paint.Align::class.java, RevertStrategy.PRIMITIVE, true, arrayOf(), null, null, null, null, null
    )

    var defaultText: String by SettingDelegate(
        "", String::class.java, RevertStrategy.PRIMITIVE, true, arrayOf(), null, null, null, null, null
    )

    /** The default text size in pixels of the text entry. */
    var defaultFontSize: Int by SettingDelegate(
        24, Int::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf(), null, null, null, null, null
    )

    /** Replaces the font list with [fonts]. */
    fun setDefaultFonts(fonts: List<FontPreviewItem>) {
        fontList.clear()
        fontList.addAll(fonts)
    }

    override fun isValid(): Boolean = false

    override fun onInitialize() {
        super.onInitialize()
        // A text's duration is only set in the video editor.
        if (getConfigType() != EditorMode.VESDK) {
            actionList.removeAll { it.optionId == 13 }
        }
        // Without a configured list, every registered font is offered, named after its id:
        // "imgly_font_aleo_bold" is shown as "Aleo Bold".
        if (fontList.isEmpty()) {
            getSettingsModel(AssetConfig::class.java).getAssetMapFor(Font::class.java).forEach { font ->
                val name = font.id.removePrefix("imgly_font_").split('_')
                    .joinToString(" ") { it.replaceFirstChar(Char::uppercaseChar) }
                fontList.add(FontPreviewItem(font.id, name))
            }
        }
    }

    private fun colorList() = DataSourceArrayList<ColorItem2>().apply {
        add(ColorItem2(StringIds.colorWhite, ColorValue(Color.WHITE)))
        add(ColorItem2(StringIds.colorBlack, ColorValue(Color.BLACK)))
        add(ColorItem2(StringIds.colorRed, ColorValue(0xFFE75050.toInt())))
        add(ColorItem2(StringIds.colorYellow, ColorValue(0xFFFFF763.toInt())))
        add(ColorItem2(StringIds.colorGreen, ColorValue(0xFF9CEF96.toInt())))
        add(ColorItem2(StringIds.colorBlue, ColorValue(0xFF6686FF.toInt())))
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<UiConfigText> = object : Parcelable.Creator<UiConfigText> {
            override fun createFromParcel(source: Parcel) = UiConfigText(source)
            override fun newArray(size: Int) = arrayOfNulls<UiConfigText>(size)
        }
    }
}
