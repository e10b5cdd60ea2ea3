package app.license

/**
 * The licensed features of the editor; each tool panel names the one it needs.
 */
enum class ToolType {
    TRANSFORM, FILTER, ADJUSTMENTS, FOCUS, OVERLAY, FRAME, STICKER, TEXT, TEXT_DESIGN, BRUSH,
    TRIM, COMPOSITION, AUDIO, VIDEO_LIBRARY, ALLOW_CUSTOM_ASSET
}
