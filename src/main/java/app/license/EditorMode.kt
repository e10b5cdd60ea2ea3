package app.license

import android.content.Context
import app.events.StateHandler

/**
 * The product an editor runs as: the photo editor (PESDK) or the video editor (VESDK), which also
 * offers the video tools. UNKNOWN supports nothing.
 */
enum class EditorMode(private vararg val tools: ToolType) {
    UNKNOWN,
    PESDK(*PHOTO_TOOLS),
    VESDK(*PHOTO_TOOLS, ToolType.TRIM, ToolType.COMPOSITION, ToolType.AUDIO, ToolType.VIDEO_LIBRARY);

    fun supports(toolType: ToolType): Boolean = toolType in tools

    companion object {
        /** The mode of the editor that the context belongs to, UNKNOWN outside an editor. */
        @JvmStatic
        fun of(context: Context): EditorMode = try {
            StateHandler.findInViewContext(context).editorMode
        } catch (e: StateHandler.NoActivityException) {
            UNKNOWN
        }
    }
}

private val PHOTO_TOOLS = arrayOf(
    ToolType.TRANSFORM, ToolType.FILTER, ToolType.ADJUSTMENTS, ToolType.FOCUS, ToolType.OVERLAY, ToolType.FRAME,
    ToolType.STICKER, ToolType.TEXT, ToolType.TEXT_DESIGN, ToolType.BRUSH
)
