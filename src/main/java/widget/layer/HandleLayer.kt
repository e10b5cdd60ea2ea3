/*
 * Draws a filled, anti-aliased circle in the given colour at the layer's origin and tells how far
 * a touch lies from its rim. The layer uses that distance when it is picked by touch.
 */
package widget.layer

import android.graphics.Canvas
import android.graphics.Paint
import androidx.annotation.ColorInt
import ly.img.android.pesdk.utils.TransformedVector

/**
 * A round handle that can be dragged; its position is its centre.
 */
class HandleLayer(private val placement: Placement, @ColorInt color: Int) : SelectableLayer() {

    enum class Placement {
        CENTER
    }

    init {
        paint.color = color
        paint.style = Paint.Style.FILL
        paint.isAntiAlias = true
        // Both scales hold the diameter in pixels, so 20 dp at density 2 gives 40.
        setWidthScale(HANDLE_SIZE * density)
        setHeightScale(HANDLE_SIZE * density)
    }

    private val radius get() = scaledWidth / 2f

    override fun drawContent(canvas: Canvas) {
        canvas.drawCircle(0f, 0f, radius, paint)
    }

    override fun distanceTo(vectorPos: TransformedVector): Float {
        val local = TransformedVector.obtain()
        // Mapping the touch through mapMatrix puts it in the layer's own frame, where the origin
        // is the circle's centre.
        local.updateTransformation(mapMatrix)
        local.setDestination(vectorPos.sourcePositionRawX, vectorPos.sourcePositionRawY)
        val distance = Math.hypot(local.sourcePositionRawX.toDouble(), local.sourcePositionRawY.toDouble()).toFloat()
        local.recycle()
        // Gives the distance from the rim and 0 anywhere inside it, so a touch 30 px from the
        // centre of a circle with a 20 px radius gives 10.
        return (distance - radius).coerceAtLeast(0f)
    }

    companion object {
        /** The diameter in dp. */
        const val HANDLE_SIZE = 20f
    }
}
