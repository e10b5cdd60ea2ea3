/*
 * Converts sticker actions to and from string codes: toValue gives each constant a lowercase code,
 * and forValue reverses it by exact string comparison, so a round trip returns the same constant.
 */
package ly.img.android.sdk.config

import java.io.IOException

public enum class StickerAction {
    BRIGHTNESS,
    COLOR,
    CONTRAST,
    OPACITY,
    REPLACE,
    SATURATION,
    STRAIGHTEN,
    REMOVE_BACKGROUND,
    DURATION;

    public fun toValue(): String {
        return when (this) {
            BRIGHTNESS -> "brightness"
            COLOR -> "color"
            CONTRAST -> "contrast"
            OPACITY -> "opacity"
            REPLACE -> "replace"
            SATURATION -> "saturation"
            STRAIGHTEN -> "straighten"
            // The underscore is dropped from the code, so REMOVE_BACKGROUND becomes
            // removebackground.
            REMOVE_BACKGROUND -> "removebackground"
            DURATION -> "duration"
        }
    }

    public companion object {
        @JvmStatic
        @Throws(IOException::class)
        public fun forValue(`value`: String): StickerAction {
            if (value == "brightness") {
                return BRIGHTNESS
            }
            if (value == "color") {
                return COLOR
            }
            if (value == "contrast") {
                return CONTRAST
            }
            if (value == "opacity") {
                return OPACITY
            }
            if (value == "replace") {
                return REPLACE
            }
            if (value == "saturation") {
                return SATURATION
            }
            if (value == "straighten") {
                return STRAIGHTEN
            }
            // Only the joined form matches, so remove_background or removeBackground fall through
            // to the exception.
            if (value == "removebackground") {
                return REMOVE_BACKGROUND
            }
            if (value == "duration") {
                return DURATION
            }
            // Unmatched input, including an uppercase name such as BRIGHTNESS, throws IOException
            // instead of returning a default.
            throw IOException("Cannot deserialize StickerAction")
        }
    }
}
