package ly.img.android.pesdk.ui.panels

import androidx.annotation.Keep

import app.events.StateHandler
import ly.img.android.pesdk.ui.model.state.UiConfigSticker
import ly.img.android.pesdk.ui.panels.item.ColorItem2

/**
 * The Sticker Ink Color tool panel.
 */
open class ColorOptionStickerInkToolPanel @Keep
constructor(stateHandler: StateHandler)
    : ColorOptionToolPanel(stateHandler) {
    // Without sprite settings, the getter reports 0 and the setter does nothing.
    override var color: Int
        get() = spriteSettings()?.getColorizeColor() ?: 0
        /**
         * Sets the color to apply to Sticker.
         *
         * @param color the color integer
         */
        set(color) {
            spriteSettings()?.setColorizeColor(color)
        }

    override val colorList: ArrayList<ColorItem2>
        get() = stateHandler.getStateModel(UiConfigSticker::class.java).stickerColorList
}
