package ly.img.android.sdk.config

/** The quick actions over the main menu's canvas. */
enum class MainCanvasAction { REMOVE_BACKGROUND, SOUND_ON_OFF, PLAY_PAUSE, UNDO, REDO }
