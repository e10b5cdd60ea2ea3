package textrendering

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import app.events.StateHandler
import layout.TextLayout
import obvilix.ObviLix
import text.layout.ImageTextBlock

/**
 * Lays out a text design's text ([render]) and draws the layout into a canvas ([draw]).
 */
class TextRenderer(private val stateHandler: StateHandler) {

    private var textLayout: TextLayout? = null

    /** Lays out [text] with [obviLix], its random choices seeded with [seed]. */
    fun render(obviLix: ObviLix, text: String, seed: Long) {
        obviLix.bindStateHandler(stateHandler)
        obviLix.notifyListeners(seed)
        textLayout = obviLix.layout(text, LAYOUT_WIDTH)
    }

    /** True once a layout was made. */
    fun isUpToDate(): Boolean = textLayout != null

    /** Width over height of the layout; 1 while there is none or it is empty. */
    fun widthToHeightRatio(): Float {
        val layout = textLayout ?: return 1f
        return if (layout.height > 0f) layout.width / layout.height else 1f
    }

    /**
     * Draws the layout scaled to [width], its text in [color]; [inverted] fills the area with
     * [color] and leaves the text transparent.
     */
    fun draw(canvas: Canvas, width: Int, color: Int, inverted: Boolean) {
        val layout = textLayout ?: return
        for (line in layout.lines) {
            if (line is ImageTextBlock) line.setTintColor(color) else line.getConfig().setColor(color)
        }
        val scale = width / layout.width
        canvas.save()
        if (inverted) canvas.saveLayer(null, null)
        canvas.scale(scale, scale)
        layout.draw(canvas)
        if (inverted) {
            canvas.drawPaint(Paint().apply {
                this.color = color
                xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_OUT)
            })
            canvas.restore()
        }
        canvas.restore()
    }

    companion object {
        /** Designs are laid out at this width and scaled to the texture. */
        const val LAYOUT_WIDTH = 1000f
    }
}
