/*
 * Lays out uppercase text as rows tilted by -0.1, framed by a shape-pattern row above and below.
 * The superclass builds the text rows. createLines then adds a PatternDrawable row at each end,
 * and both are marked as decoration. Each row's shape type is drawn from shapeChoice, which picks
 * among ShapeTypeSupplier's four types.
 */
package obvilix

import android.os.Parcel
import android.os.Parcelable
import attributes.LineAttributes
import line.DefaultTextElement
import line.LineLayout
import picker.FontPicker
import picker.addListener
import ui.shape.PatternDrawable
import wordlist.WordList

open class RotatedObviLix(parcel: Parcel): ObviLix(parcel) {
    init {
        // These assignments run after the ObviLix constructor, so they replace its spacing and
        // padding. Only top padding is kept.
        lineSpacing = 0.0083333336f
        padding.let {
            it.top = 0.1f
            it.left = 0f
            it.right = 0f
            it.bottom = 0f
        }
    }

    /**
     * A picker over ShapeTypeSupplier's shape types, registered in the shared listeners list.
     */
    var shapeChoice = addListener(FontPicker(ShapeTypeSupplier), listeners)

    override fun createLines(lines: ArrayList<WordList>, maxWidth: Float): MutableList<LineLayout> {
        val result = super.createLines(lines, maxWidth)
        // There are two draws, head first and then tail, so each frame row gets its own pick.
        val headShape = shapeChoice.next()
        val tailShape = shapeChoice.next()
        // Shape rows placed above and below the text
        val headRow: LineLayout = PatternDrawable(maxWidth, 30f, -0.1f, headShape)
        headRow.markAsDecoration()
        val tailRow: LineLayout = PatternDrawable(maxWidth, 30f, -0.1f, tailShape)
        tailRow.markAsDecoration()
        // Index 0 puts the head row before every text row, and the plain add appends the tail row
        // after the last one.
        result.add(0, headRow)
        result.add(tailRow)
        return result
    }

    override fun normalizeText(inputText: String) = super.normalizeText(inputText).uppercase()

    override fun createLine(words: WordList, lineIndex: Int, maxWidth: Float, attributes: LineAttributes): LineLayout {
        val element: LineLayout = DefaultTextElement(words, maxWidth, attributes)
        element.setRotation(-0.1f)
        return element
    }

    companion object {
        val fontNames2 = listOf("imgly_font_outfit_bold")

        val designId = "imgly_text_design_rotated"

        @JvmField
        val CREATOR: Parcelable.Creator<RotatedObviLix> = object :
            Parcelable.Creator<RotatedObviLix> {
            override fun createFromParcel(source: Parcel) = RotatedObviLix(source)
            override fun newArray(size: Int): Array<RotatedObviLix?> = arrayOfNulls(size)
        }
    }

}
