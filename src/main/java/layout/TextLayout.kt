package layout

import android.graphics.Canvas
import assets.TextStyle
import geometry.PooledRect
import line.LineLayout
import wordlist.WordList

/**
 * A laid-out text design: its [lines] stacked from the top, [lineSpacing] (a fraction of the
 * width) apart, inside a [padding] whose sides are fractions of [width].
 */
class TextLayout(
    val text: String,
    val words: List<WordList>,
    padding: PooledRect,
    val lineSpacing: Float,
    val lines: List<LineLayout>,
    val textStyle: TextStyle?,
    val width: Float
) {
    private val padding = PooledRect.permanent().setFrom(padding)

    /** The full height, padding included. */
    val height: Float
        get() {
            val spacing = lineSpacing * width * (lines.size - 1).coerceAtLeast(0)
            return padding.top * width + lines.sumOf { it.getHeight().toDouble() }.toFloat() + spacing + padding.bottom * width
        }

    /** Draws the lines into a canvas of [width] x [height]. */
    fun draw(canvas: Canvas) {
        canvas.save()
        canvas.translate(padding.left * width, padding.top * width)
        for (line in lines) {
            val frame = line.getFrame()
            canvas.save()
            canvas.rotate(Math.toDegrees(line.getRotation().toDouble()).toFloat(), frame.centerX(), frame.centerY())
            line.draw(canvas)
            canvas.restore()
            canvas.translate(0f, line.getHeight() + lineSpacing * width)
        }
        canvas.restore()
    }
}
