package elements

import assets.Font
import geometry.PooledRect

/**
 * A run of text of one line, drawn into [getFrame] (in the line's coordinates).
 */
class TextElement(private val text: String, frame: PooledRect, private val font: Font) {
    private val frame: PooledRect = PooledRect.permanent().setFrom(frame)

    fun getText(): String = text
    fun getFrame(): PooledRect = frame
    fun getFont(): Font = font
}
