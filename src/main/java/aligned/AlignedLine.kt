package aligned

import attributes.LineAttributes
import elements.TextElement
import geometry.PooledRect
import line.DefaultTextElement
import wordlist.WordList

/**
 * A line whose text fills [TEXT_WIDTH] of the width and sits at the left or the right edge.
 */
class AlignedLine(words: WordList, widthConstraint: Float, attributes: LineAttributes, private val alignment: Alignment) :
    DefaultTextElement(words, widthConstraint, attributes) {

    enum class Alignment {
        left, right
    }

    override fun textFrame(element: TextElement, fontSize: Float): PooledRect {
        val frame = super.textFrame(element, fontSize)
        val width = frame.width() * TEXT_WIDTH
        if (alignment == Alignment.left) {
            frame.setWidth(width)
        } else {
            frame.left = frame.right - width
        }
        frame.setHeight(frame.height() * TEXT_WIDTH)
        return frame
    }

    companion object {
        const val TEXT_WIDTH = 0.8f
    }
}
