package snapping

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import app.events.StateHandler
import app.license.AppContextProvider
import ly.img.android.pesdk.utils.TransformedVector
import kotlin.math.abs
import kotlin.math.atan2

/**
 * Snaps a sprite that is moved on the screen: its centre to the centre lines of the visible image,
 * its edges to the padding lines inside it (paddings are parts of the image's width and height), and
 * its rotation to the nearest of the sorted snap angles. A snap happens within [snapRangeInDP]; the
 * guide lines of the last snap are drawn while the sprite is moved.
 */
class SpriteRenderer(
    private val snapRangeInDP: Float,
    private val snapPaddingLeft: Float,
    private val snapPaddingTop: Float,
    private val snapPaddingRight: Float,
    private val snapPaddingBottom: Float,
    private val snapToHorizontalCenter: Boolean,
    private val snapToVerticalCenter: Boolean,
    private val sortedRotationSnapPoints: FloatArray,
    @Suppress("UNUSED_PARAMETER") stateHandler: StateHandler
) {
    private val density = AppContextProvider.resources.displayMetrics.density
    private val range get() = snapRangeInDP * density
    private var lineX = Float.NaN
    private var lineY = Float.NaN
    private val paint = Paint().apply {
        color = 0xFFFFFFFF.toInt()
        strokeWidth = density
        isAntiAlias = true
    }

    /**
     * True when the last position snap caught the sprite on a line it wasn't held on; [snapOffsetX]/
     * [snapOffsetY] is that move. While it stays held the offset is 0, so a drag goes on from the line
     * and leaves it once the finger is out of the snap range.
     */
    var isSnapped = false
        private set
    var snapOffsetX = 0f
        private set
    var snapOffsetY = 0f
        private set
    private var heldX = false
    private var heldY = false

    fun reset() {
        isSnapped = false
        snapOffsetX = 0f
        snapOffsetY = 0f
        heldX = false
        heldY = false
        lineX = Float.NaN
        lineY = Float.NaN
    }

    fun snapStartX(x: Float, display: RectF, sprite: RectF) = snapX(x, display, sprite)

    fun snapStartY(y: Float, display: RectF, sprite: RectF) = snapY(y, display, sprite)

    fun snapPositionX(x: Float, display: RectF, sprite: RectF) = snapX(x, display, sprite).also {
        snapOffsetX = if (heldX) 0f else it - x
        heldX = !lineX.isNaN()
        isSnapped = snapOffsetX != 0f || snapOffsetY != 0f
    }

    fun snapPositionY(y: Float, display: RectF, sprite: RectF) = snapY(y, display, sprite).also {
        snapOffsetY = if (heldY) 0f else it - y
        heldY = !lineY.isNaN()
        isSnapped = snapOffsetX != 0f || snapOffsetY != 0f
    }

    private fun snapX(x: Float, display: RectF, sprite: RectF): Float {
        val (position, line) = snap(x, sprite.width() / 2, display.left, display.right, snapPaddingLeft, snapPaddingRight, snapToVerticalCenter)
        lineX = line
        return position
    }

    private fun snapY(y: Float, display: RectF, sprite: RectF): Float {
        val (position, line) = snap(y, sprite.height() / 2, display.top, display.bottom, snapPaddingTop, snapPaddingBottom, snapToHorizontalCenter)
        lineY = line
        return position
    }

    /**
     * Snaps the centre [position] of a sprite of half size [half] on one axis of the image from
     * [start] to [end]; returns the position and the guide line (NaN when nothing snapped).
     */
    private fun snap(position: Float, half: Float, start: Float, end: Float, paddingStart: Float, paddingEnd: Float, toCenter: Boolean): Pair<Float, Float> {
        val first = start + (end - start) * paddingStart
        val last = end - (end - start) * paddingEnd
        val center = (start + end) / 2
        val targets = listOfNotNull(if (toCenter) center to center else null, first + half to first, last - half to last)
        return targets.firstOrNull { abs(it.first - position) <= range } ?: (position to Float.NaN)
    }

    /** Snaps [rotation] when the snap range, seen from [distance] pixels away, covers a snap angle. */
    fun snapRotation(rotation: Float, distance: Float): Float {
        val tolerance = if (distance > 0f) Math.toDegrees(atan2(range, distance).toDouble()).toFloat() else 5f
        val normalized = ((rotation % 360f) + 360f) % 360f
        val nearest = sortedRotationSnapPoints.minByOrNull { abs(angleDelta(normalized, it)) } ?: return rotation
        val delta = angleDelta(normalized, nearest)
        return if (abs(delta) <= tolerance) rotation + delta else rotation
    }

    /** Shortest signed turn in degrees from [from] to [to], in [-180, 180). */
    private fun angleDelta(from: Float, to: Float) = ((to - from) % 360f + 540f) % 360f - 180f

    /** Rotation snaps only while the sprite is turned ([turning]: two fingers or a fixed centre). */
    fun snapRotationMulti(rotation: Float, distance: Float, turning: Boolean) =
        if (turning) snapRotation(rotation, distance) else rotation

    /** Draws the guide lines of the current snap across the image on the screen. */
    fun draw(canvas: Canvas, sprite: TransformedVector, visible: RectF, spriteBounds: RectF, image: RectF) {
        if (!lineX.isNaN()) canvas.drawLine(lineX, image.top, lineX, image.bottom, paint)
        if (!lineY.isNaN()) canvas.drawLine(image.left, lineY, image.right, lineY, paint)
    }
}
