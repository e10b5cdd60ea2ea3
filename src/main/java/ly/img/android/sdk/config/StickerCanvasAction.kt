/*
 * Converts canvas-level sticker actions to and from lowercase string codes, where forValue undoes
 * toValue for all six constants and rejects anything else.
 */
package ly.img.android.sdk.config

import java.io.IOException

public enum class StickerCanvasAction {
    ADD,
    BRINGTOFRONT,
    DELETE,
    FLIP,
    REDO,
    UNDO;

    public fun toValue(): String {
        return when (this) {
            ADD -> "add"
            // BRINGTOFRONT has no separator in its name, so its code is simply the lowercased
            // name.
            BRINGTOFRONT -> "bringtofront"
            DELETE -> "delete"
            FLIP -> "flip"
            REDO -> "redo"
            UNDO -> "undo"
        }
    }

    public companion object {
        @JvmStatic
        @Throws(IOException::class)
        public fun forValue(`value`: String): StickerCanvasAction {
            if (value == "add") {
                return ADD
            }
            if (value == "bringtofront") {
                return BRINGTOFRONT
            }
            if (value == "delete") {
                return DELETE
            }
            if (value == "flip") {
                return FLIP
            }
            if (value == "redo") {
                return REDO
            }
            if (value == "undo") {
                return UNDO
            }
            // An unknown or differently cased string throws IOException, and no constant is used
            // as a fallback.
            throw IOException("Cannot deserialize StickerCanvasAction")
        }
    }
}
