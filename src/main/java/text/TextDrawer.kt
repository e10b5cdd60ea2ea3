package text

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.text.InputFilter
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import geometry.PooledRect
import ly.img.android.pesdk.backend.layer.TextLayer
import kotlin.math.ceil
import kotlin.math.max
import kotlin.math.min

/**
 * Lays out a text in lines (a StaticLayout) and draws it. Sizes are in the units of [textPaint]:
 * the text layers draw at a text size of 1000 and scale the result to the sprite.
 * [layout] publishes the lines as an immutable [WorkerSafeDrawer], which other threads draw from.
 */
class TextDrawer {

    val textPaint = TextPaint(TextPaint.ANTI_ALIAS_FLAG).apply { textSize = 1000f }

    var text: CharSequence = ""
        private set

    private var autoSize = false
    private var wrapLines = true
    private var fitToBounds = false
    private var boundsHeight = 0f
    private var maxWidth = Int.MAX_VALUE

    @Volatile
    private var laidOut: WorkerSafeDrawer? = null

    /** The thread-safe view: the lines of the last [layout]. */
    val threadSafe = ThreadSafe()

    /** Height of one line. */
    val lineHeight: Float
        get() = textPaint.fontSpacing

    /** Sets the text and paint and lays it out. With [autoSize], the lines are as wide as the widest one. */
    fun setText(text: CharSequence, autoSize: Boolean, paint: TextPaint) {
        if (paint !== textPaint) textPaint.set(paint)
        updateText(text, autoSize)
        layout()
    }

    fun updateText(text: CharSequence, autoSize: Boolean) {
        this.text = text
        this.autoSize = autoSize
    }

    fun setAutoSize(autoSize: Boolean) {
        this.autoSize = autoSize
    }

    fun setWrapLines(wrapLines: Boolean) {
        this.wrapLines = wrapLines
    }

    fun setFitToBounds(fitToBounds: Boolean) {
        this.fitToBounds = fitToBounds
    }

    /** The height the text must fit into while fit-to-bounds is on; the text size is reduced to fit. */
    fun setBoundsHeight(height: Float) {
        boundsHeight = height
        layout()
    }

    /** The width at which lines wrap. */
    fun setMaxWidth(width: Int) {
        maxWidth = max(1, width)
    }

    /** Sets the wrap width to the text's natural width, at most [maxWidth], and returns it. */
    fun fitWidth(maxWidth: Int): Int {
        val width = min(naturalWidth(), maxWidth).coerceAtLeast(1)
        this.maxWidth = width
        return width
    }

    private fun naturalWidth(): Int {
        var widest = 0f
        for (line in text.split('\n')) {
            widest = max(widest, textPaint.measureText(line))
        }
        return ceil(widest).toInt().coerceAtLeast(1)
    }

    /** Breaks the text into lines and publishes them for drawing. */
    fun layout() {
        if (fitToBounds && boundsHeight > 0f) {
            val natural = build(if (autoSize || !wrapLines) naturalWidth() else maxWidth)
            if (natural.height > boundsHeight) {
                textPaint.textSize = textPaint.textSize * boundsHeight / natural.height
            }
        }
        val width = if (autoSize || !wrapLines) naturalWidth() else maxWidth
        // The lines take the paint's alignment; the glyphs are placed from each line's left.
        val alignment = when (textPaint.textAlign) {
            Paint.Align.CENTER -> Layout.Alignment.ALIGN_CENTER
            Paint.Align.RIGHT -> Layout.Alignment.ALIGN_OPPOSITE
            else -> Layout.Alignment.ALIGN_NORMAL
        }
        val paint = TextPaint(textPaint).apply { textAlign = Paint.Align.LEFT }
        laidOut = WorkerSafeDrawer(paint, build(width, paint, alignment))
    }

    private fun build(width: Int, paint: TextPaint = textPaint, alignment: Layout.Alignment = Layout.Alignment.ALIGN_NORMAL): StaticLayout =
        StaticLayout.Builder.obtain(text, 0, text.length, paint, max(1, width))
            .setAlignment(alignment)
            .setIncludePad(false)
            .build()

    private fun current(): WorkerSafeDrawer = laidOut ?: run { layout(); laidOut!! }

    /** The box of the laid-out lines, from 0,0. */
    fun getBounds(rect: PooledRect): PooledRect = current().bounds(rect)

    /** The box the glyphs cover. */
    fun getRealBounds(rect: PooledRect): PooledRect = current().realBounds(rect)

    fun draw(canvas: Canvas) = current().draw(canvas, false)

    inner class ThreadSafe {
        fun obtainWorkerSafe(): WorkerSafeDrawer = current()
        fun getBounds(rect: PooledRect): PooledRect = current().bounds(rect)
    }

    /** Lines laid out once with their own [textPaint]; callers set its colour and style before drawing. */
    class WorkerSafeDrawer(val textPaint: TextPaint, private val lines: StaticLayout) {

        fun bounds(rect: PooledRect): PooledRect {
            rect.set(0f, 0f, lines.width.toFloat(), lines.height.toFloat())
            return rect
        }

        fun realBounds(rect: PooledRect): PooledRect {
            var left = Float.MAX_VALUE
            var right = -Float.MAX_VALUE
            for (i in 0 until lines.lineCount) {
                left = min(left, lines.getLineLeft(i))
                right = max(right, lines.getLineRight(i))
            }
            if (left > right) left = 0f.also { right = 0f }
            rect.set(left, 0f, max(right, left + 1f), max(lines.height.toFloat(), 1f))
            return rect
        }

        /** The glyph box plus a margin of a fifth of a line on each side. */
        fun obtainRealRectWithBounds(): PooledRect {
            val rect = realBounds(PooledRect.obtain())
            val margin = textPaint.fontSpacing / 5f
            rect.inset(-margin, -margin)
            return rect
        }

        /** Draws the lines; with [shadow], with a blurred dark shadow around the glyphs. */
        fun draw(canvas: Canvas, shadow: Boolean) {
            if (shadow) textPaint.setShadowLayer(textPaint.fontSpacing / 10f, 0f, 0f, Color.BLACK)
            lines.draw(canvas)
            textPaint.clearShadowLayer()
        }
    }

    companion object {
        /** Emoji (symbols outside the basic plane) are drawn with a shadow. */
        @JvmStatic
        fun needsShadow(text: CharSequence): Boolean = text.any { Character.isSurrogate(it) }

        /** An input filter that drops emoji unless text layers allow them. */
        @JvmStatic
        fun createInputFilter(): InputFilter = InputFilter { source, start, end, _, _, _ ->
            if (TextLayer.allowEmojis) {
                null
            } else {
                val kept = StringBuilder()
                for (i in start until end) {
                    val c = source[i]
                    if (!Character.isSurrogate(c)) kept.append(c)
                }
                if (kept.length == end - start) null else kept
            }
        }
    }
}
