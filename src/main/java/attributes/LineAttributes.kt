package attributes

import android.graphics.Color
import android.graphics.Paint
import assets.Font

/**
 * Font, alignment and colour of one text design line.
 */
class LineAttributes(
    @get:JvmName("font") val font: Font,
    private var textAlign: Paint.Align = Paint.Align.LEFT,
    private var color: Int = Color.WHITE
) {
    fun getFont(): Font = font
    fun getAlign(): Paint.Align = textAlign
    fun getColor(): Int = color
    fun setColor(color: Int) {
        this.color = color
    }
}
