package attributes

import android.graphics.Color
import android.graphics.Paint
import assets.Font

/**
 * Font, alignment, letter spacing and colour of one text design line. The letter spacing is a
 * factor of the font's own spacing: 1 keeps it, 0.9 sets the letters closer.
 */
class LineAttributes(
    @get:JvmName("font") val font: Font,
    var textAlign: Paint.Align = Paint.Align.LEFT,
    private var color: Int = Color.WHITE
) {
    var letterSpacing: Float = 1f

    fun getFont(): Font = font
    fun getAlign(): Paint.Align = textAlign
    fun getColor(): Int = color
    fun setColor(color: Int) {
        this.color = color
    }

    companion object {
        /** Attributes for a line without text (a shape row): the system font, a new instance on each read. */
        val DEFAULT: LineAttributes get() = LineAttributes(Font.SYSTEM_FONT)
    }
}
