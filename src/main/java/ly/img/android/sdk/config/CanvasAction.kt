package ly.img.android.sdk.config

/** The quick actions over the canvas of the audio overlay tool. */
enum class CanvasAction { DELETE, PLAY_PAUSE }
