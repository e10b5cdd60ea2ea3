package ly.img.android.pesdk.ui.panels

import androidx.annotation.Keep

import app.events.StateHandler
import ly.img.android.pesdk.ui.model.state.UiConfigSticker
import ly.img.android.pesdk.ui.panels.item.ColorItem2

/**
 * Panel to set the tint color of a sticker.
 */
open class ColorOptionStickerTintToolPanel @Keep
constructor(stateHandler: StateHandler) :
        ColorOptionToolPanel(stateHandler) {

    /**
     * Sets the color to apply to Sticker.
     *
     * @param color the color integer
     */
    override var color: Int
        get() = spriteSettings()?.getSolidColor() ?: 0
        set(color) {
            // Without sprite settings, the new color is dropped and the getter reports 0.
            spriteSettings()?.setSolidColor(color)
        }

    override val colorList: ArrayList<ColorItem2>
        get() = stateHandler.getStateModel(UiConfigSticker::class.java).stickerColorList
}
