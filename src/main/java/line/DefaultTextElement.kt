package line

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.text.TextPaint
import attributes.LineAttributes
import elements.TextElement
import geometry.PooledRect
import typography.TypefaceHolder
import wordlist.WordList

/**
 * A line whose words, joined by spaces, are scaled to fill the inner width of the line.
 */
open class DefaultTextElement(words: WordList, widthConstraint: Float, attributes: LineAttributes) :
    LineLayout(words, widthConstraint, attributes) {

    /** The words of this line as one text. */
    open fun lineText(): String = getWords().joined()

    override fun createElements(): List<TextElement> {
        val inner = getInnerFrame()
        val element = TextElement(lineText(), inner, getConfig().getFont())
        inner.recycle()
        val frame = textFrame(element, FONT_SIZE)
        element.getFrame().setFrom(frame)
        getSize().setHeight(frame.height() + getImageInsets().top + getImageInsets().bottom)
        frame.recycle()
        return listOf(element)
    }

    /**
     * The rect that the element's text fills: as wide as the inner frame, at its top left, and as
     * high as the text is at that width. A newly obtained rect.
     */
    open fun textFrame(element: TextElement, fontSize: Float): PooledRect {
        val bounds = textBounds(element, fontSize)
        val inner = getInnerFrame()
        val scale = inner.width() / bounds.width().coerceAtLeast(1)
        val rect = PooledRect.obtain(inner.left, inner.top, inner.right, inner.top + bounds.height() * scale)
        inner.recycle()
        return rect
    }

    /** The ink bounds of the element's text at [fontSize]. */
    fun textBounds(element: TextElement, fontSize: Float): Rect {
        val bounds = Rect()
        val text = element.getText()
        createPaint(element, fontSize).getTextBounds(text, 0, text.length, bounds)
        return bounds
    }

    fun createPaint(element: TextElement, fontSize: Float) = TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
        typeface = TypefaceHolder(element.getFont()).typeface
        textSize = fontSize
        color = getConfig().getColor()
    }

    /** Draws each element's text scaled into its frame. */
    override fun drawText(canvas: Canvas) {
        for (element in getElements()) {
            val bounds = textBounds(element, FONT_SIZE)
            if (bounds.isEmpty) continue
            val frame = element.getFrame()
            val scale = frame.width() / bounds.width()
            canvas.save()
            canvas.translate(frame.left, frame.top)
            canvas.scale(scale, scale)
            canvas.translate(-bounds.left.toFloat(), -bounds.top.toFloat())
            canvas.drawText(element.getText(), 0f, 0f, createPaint(element, FONT_SIZE))
            canvas.restore()
        }
    }

    companion object {
        /** Lines are measured at this text size and scaled to their width. */
        const val FONT_SIZE = 1000f
    }
}
