package ly.img.android.sdk.config

import java.io.IOException

/** The quick actions over the main menu's canvas. */
enum class MainCanvasAction(val value: String) {
    REMOVE_BACKGROUND("removebackground"),
    SOUND_ON_OFF("soundonoff"),
    PLAY_PAUSE("playpause"),
    UNDO("undo"),
    REDO("redo");

    fun toValue(): String = value

    companion object {
        @JvmStatic
        @Throws(IOException::class)
        fun forValue(value: String): MainCanvasAction =
            values().firstOrNull { it.value == value } ?: throw IOException("Cannot deserialize MainCanvasAction")
    }
}
