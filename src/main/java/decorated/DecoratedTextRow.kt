package decorated

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import attributes.LineAttributes
import drawing.ImageDrawer
import drawing.ScaleMode
import elements.TextElement
import line.DefaultTextElement
import ly.img.android.pesdk.backend.decoder.ImageSource
import wordlist.WordList

/**
 * A text line between two ornaments: [leftSource] and [rightSource] are drawn as squares of
 * [IMAGE_WIDTH] of the width at its ends, in the line's colour, and the text fills the width
 * between them. The line is at least as high as the squares; the text is centred in it.
 */
class DecoratedTextRow(
    words: WordList,
    widthConstraint: Float,
    attributes: LineAttributes,
    private val leftSource: ImageSource,
    private val rightSource: ImageSource
) : DefaultTextElement(words, widthConstraint, attributes) {

    override fun createElements(): List<TextElement> {
        val side = widthConstraint * IMAGE_WIDTH
        getImageInsets().set(side, 0f, side, 0f)
        val elements = super.createElements()
        val textHeight = getSize().getHeight()
        if (textHeight < side) {
            getSize().setHeight(side)
            elements.forEach { it.getFrame().offset(0f, (side - textHeight) / 2) }
        }
        return elements
    }

    override fun drawBackground(canvas: Canvas) {
        val side = getImageInsets().left
        val top = (getSize().getHeight() - side) / 2
        val paint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)
        ImageDrawer.setTint(paint, getConfig().getColor())
        ImageDrawer.drawImage(canvas, leftSource, RectF(0f, top, side, top + side), paint, ScaleMode.FIT, null)
        ImageDrawer.drawImage(canvas, rightSource, RectF(widthConstraint - side, top, widthConstraint, top + side), paint, ScaleMode.FIT, null)
    }

    companion object {
        const val IMAGE_WIDTH = 0.12f
    }
}
