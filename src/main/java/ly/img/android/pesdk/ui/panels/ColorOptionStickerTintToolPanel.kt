package ly.img.android.pesdk.ui.panels

import androidx.annotation.Keep

import app.events.StateHandler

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
        get() = spriteSettings()?.solidColor ?: 0
        set(color) {
            // Without sprite settings, the new color is dropped and the getter reports 0.
            spriteSettings()?.solidColor = color
        }
}
