package ly.img.android.sdk.config

import java.io.IOException

/** The quick actions over the canvas of the audio overlay tool. */
enum class CanvasAction(val value: String) {
    DELETE("delete"),
    PLAY_PAUSE("playpause");

    fun toValue(): String = value

    companion object {
        @JvmStatic
        @Throws(IOException::class)
        fun forValue(value: String): CanvasAction =
            values().firstOrNull { it.value == value } ?: throw IOException("Cannot deserialize CanvasAction")
    }
}
