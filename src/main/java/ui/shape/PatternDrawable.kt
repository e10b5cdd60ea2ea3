/*
 * Draws a filled decorative shape in place of text inside a one-row line layout. The constructor
 * sets height and rotation and measures at once, and createElements gives layout a single empty
 * text element to size. draw picks geometry from shapeType: a full rectangle; two bars a third of
 * the height each, either of which can be a row of dots; a rounded half-height bar; or a long
 * rounded bar above a short centered one. Temporary rectangles come from PooledRect and are
 * recycled after drawing.
 */
package ui.shape

import android.graphics.Canvas
import android.graphics.Paint
import attributes.LineAttributes
import geometry.PooledRect
import elements.TextElement
import line.LineLayout
import wordlist.WordList

class PatternDrawable @JvmOverloads constructor(
    width: Float,
    height: Float,
    rotation: Float = 0.0f,
    type: ShapeType
) : LineLayout(WordList(), width, LineAttributes.DEFAULT) {

    var shapeType = type

    /**
     * Lazy, so the config color is read on first use; later config changes do not reach this
     * cached paint.
     */
    private val shapePaint: Paint by lazy {
        Paint().apply {
            isFilterBitmap = true
            isAntiAlias = true
            color = getConfig().getColor()
            style = Paint.Style.FILL
        }
    }

    init {
        // Only height is set here; width goes to the LineLayout constructor.
        getSize().setHeight(height)
        setRotation(rotation)
        // Its height is given, so the row is laid out at once; the designs add it without measuring.
        measure()
    }

    override fun createElements(): List<TextElement> {
        // One element with empty text: the shape draws itself.
        return listOf(TextElement("", getFrame(), getConfig().getFont()))
    }

    override fun draw(canvas: Canvas) {
        when (shapeType) {
            ShapeType.doubleRect, ShapeType.doubleRectFirstPunctuated, ShapeType.doubleRectSecondPunctuated -> {
                // Splits the height into thirds: for height 30 from top 0, the first bar covers 0
                // to 10, the gap 10 to 20 and the second bar 20 to 30.
                val offsetHorizontal = getBounds().getHeight() / 3
                val firstRect = PooledRect.obtain()
                    .apply {
                        setTop(getBounds().getTop())
                        setLeft(getBounds().getLeft())
                        setRight(getLeft() + getBounds().getWidth())
                        setBottom(getTop() + offsetHorizontal)
                    }
                val secondRect = PooledRect.obtain()
                    .apply {
                        setTop(getBounds().getTop() + offsetHorizontal * 2)
                        setLeft(getBounds().getLeft())
                        setRight(getLeft() + getBounds().getWidth())
                        setBottom(getTop() + offsetHorizontal)
                    }
                // Only the three double-bar types reach this branch, since the outer when has
                // already filtered them.
                when (shapeType) {
                    ShapeType.doubleRect -> {
                        canvas.drawRect(firstRect, getPaint())
                        canvas.drawRect(secondRect, getPaint())
                    }
                    ShapeType.doubleRectFirstPunctuated -> {
                        drawCircles(firstRect, canvas)
                        canvas.drawRect(secondRect, getPaint())
                    }
                    ShapeType.doubleRectSecondPunctuated -> {
                        canvas.drawRect(firstRect, getPaint())
                        drawCircles(secondRect, canvas)
                    }
                    else -> throw RuntimeException()
                }
                // Rectangles go back to the pool only after the canvas calls that use them.
                firstRect.recycle()
                secondRect.recycle()
            }
            ShapeType.rect -> canvas.drawRect(getBounds(), getPaint())
            ShapeType.longLine -> {
                // Uses the top half of the bounds with a corner radius of half its height, so the
                // ends are fully round; height 20 gives a 10-tall bar with radius 5.
                val shortHeight = getBounds().getHeight() / 2
                val shortRect = PooledRect.obtain()
                    .apply {
                        setTop(getBounds().getTop())
                        setLeft(getBounds().getLeft())
                        setRight(getLeft() + getBounds().getWidth())
                        setBottom(getTop() + shortHeight)
                    }
                canvas.drawRoundRect(shortRect, shortRect.getHeight() / 2, shortRect.getHeight() / 2, getPaint())
                shortRect.recycle()
            }
            ShapeType.longAndShortLine -> {
                // Works in fifths of the height: for height 50 from top 0, h is 10, the long bar
                // spans 10 to 20, and the short bar is 7.5 tall against the bottom, half the width
                // and centered.
                val h = getBounds().getHeight() / 5
                val shortHeight = (h * .75f)
                val longRect = PooledRect.obtain()
                    .apply {
                        setTop(getBounds().getTop() + h)
                        setLeft(getBounds().getLeft())
                        setRight(getLeft() + getBounds().getWidth())
                        setBottom(getTop() + h)
                    }
                val shortRect = PooledRect.obtain()
                    .apply {
                        setTop(getBounds().getBottom() - shortHeight)
                        setLeft(getBounds().centerX() - getBounds().getWidth() / 4)
                        setRight(getBounds().centerX() + getBounds().getWidth() / 4)
                        setBottom(getTop() + shortHeight)
                    }
                canvas.drawRoundRect(longRect, longRect.height() / 2, longRect.height() / 2, getPaint())
                canvas.drawRoundRect(shortRect, shortRect.height() / 2, shortRect.height() / 2, getPaint())
                longRect.recycle()
                shortRect.recycle()
            }
        }
    }

    fun drawCircles(rect: PooledRect, canvas: Canvas) {
        // Dots sit on the rect's vertical center with diameter equal to its height; centers start
        // one radius in and step four radii until reaching right minus radius. Height 10 and width
        // 100 from 0 give centers 5, 25, 45, 65 and 85.
        val radius = rect.getHeight() / 2
        val gap = 4 * radius
        var x: Float = rect.getLeft() + radius
        val end: Float = rect.getRight() - radius
        val y = rect.centerY()
        while (x < end) {
            canvas.drawCircle(x, y, radius.toFloat(), getPaint())
            x += gap
        }
    }

    enum class ShapeType {
        rect,
        doubleRect,
        doubleRectFirstPunctuated,
        doubleRectSecondPunctuated,
        longLine,
        longAndShortLine
    }

    /**
     * Every shape branch and drawCircles use this paint, so all parts share one color and fill
     * style.
     */
    fun getPaint(): Paint {
        return shapePaint
    }
}
