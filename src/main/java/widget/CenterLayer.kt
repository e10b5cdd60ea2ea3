package widget

import android.graphics.Canvas
import ly.img.android.pesdk.utils.TransformedVector
import widget.layer.SelectableLayer
import kotlin.math.hypot

/**
 * The handle at the centre of a sprite's bounding box: a gesture that starts on it turns and scales
 * the sprite about its fixed centre.
 */
class CenterLayer : SelectableLayer() {

    init {
        setSelectable(true)
        isDrawable = true
    }

    override fun drawContent(canvas: Canvas) {
        canvas.drawCircle(0f, 0f, RADIUS * density, paint)
    }

    override fun distanceTo(vectorPos: TransformedVector): Float =
        hypot(vectorPos.sourcePositionRawX, vectorPos.sourcePositionRawY)

    private companion object {
        const val RADIUS = 6f
    }
}
