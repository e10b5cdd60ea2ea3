package ly.img.android.pesdk.ui.panels

import androidx.annotation.Keep

import app.events.StateHandler

/**
 * The Sticker Ink Color tool panel.
 */
open class ColorOptionStickerInkToolPanel @Keep
constructor(stateHandler: StateHandler)
    : ColorOptionToolPanel(stateHandler) {
    // Without sprite settings, the getter reports 0 and the setter does nothing.
    override var color: Int
        get() = spriteSettings()?.colorizeColor ?: 0
        /**
         * Sets the color to apply to Sticker.
         *
         * @param color the color integer
         */
        set(color) {
            spriteSettings()?.setColorizeColorValueUpdate(color)
        }
}
