package line

import android.graphics.Canvas
import attributes.LineAttributes
import elements.TextElement
import geometry.PooledRect
import wordlist.WordList

/**
 * One line of a text design: its words laid out into a frame that is [widthConstraint] wide, at
 * the origin of the line's own coordinates. [measure] fixes the height; the [layout.TextLayout]
 * stacks the lines.
 */
abstract class LineLayout(
    private val words: WordList,
    protected val widthConstraint: Float,
    private val config: LineAttributes
) {
    private val size = LineSize(widthConstraint, 0f)
    private val frame = PooledRect.permanent(0f, 0f, widthConstraint, 0f)
    private val imageInsets = PooledRect.permanent(0f, 0f, 0f, 0f)
    private var elements: List<TextElement> = emptyList()
    private var rotation = 0f
    private var decoration = false

    fun getWords(): WordList = words
    fun getConfig(): LineAttributes = config
    fun getSize(): LineSize = size
    val lineSize: LineSize get() = size
    fun getFrame(): PooledRect = frame
    fun getBounds(): PooledRect = frame
    fun getImageInsets(): PooledRect = imageInsets
    fun getElements(): List<TextElement> = elements

    /** The angle in radians that [layout.TextLayout] turns this line by, about its centre. */
    fun getRotation(): Float = rotation
    fun setRotation(rotation: Float) {
        this.rotation = rotation
    }

    /** A decoration row (a shape or an image) holds no words of the text. */
    fun isDecoration(): Boolean = decoration
    fun markAsDecoration() {
        decoration = true
    }

    /** The frame less the image insets, a newly obtained rect. */
    open fun getInnerFrame(): PooledRect {
        val r = PooledRect.obtain(frame)
        r.set(r.left + imageInsets.left, r.top + imageInsets.top, r.right - imageInsets.right, r.bottom - imageInsets.bottom)
        return r
    }

    /** Builds the elements; they set the height through [getSize]. */
    abstract fun createElements(): List<TextElement>

    /** Lays out the elements and sets the frame to the resulting height. */
    fun measure() {
        frame.set(0f, 0f, widthConstraint, size.getHeight())
        elements = createElements()
        frame.bottom = frame.top + size.getHeight()
    }

    /** The height after [measure]. */
    fun getHeight(): Float = frame.height()

    open fun draw(canvas: Canvas) {
        drawBackground(canvas)
        drawText(canvas)
    }

    open fun drawBackground(canvas: Canvas) {}

    open fun drawText(canvas: Canvas) {}
}
