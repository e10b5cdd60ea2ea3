package widget.layer

import android.graphics.Canvas
import android.graphics.Paint
import androidx.annotation.ColorInt
import androidx.core.content.res.ResourcesCompat
import app.license.AppContextProvider
import app.R
import ly.img.android.pesdk.backend.layer.B_2
import ly.img.android.pesdk.utils.TransformedVector
import ly.img.android.pesdk.utils.GeometryUtils

/**
 * A guide line layer encapsulated in a vector layer that will be placed with its positive x-axis
 * pointing in any user defined direction.
 */
class GuideLine(
    @ColorInt
    private var color: Int = ResourcesCompat.getColor(AppContextProvider.getResources(),
        R.color.guide_line, AppContextProvider.getContext().theme),
    widthScale: Float = B_2.w) : SelectableLayer() {
  /**
   * Keeps the constructor color. paintColor uses it for the inversion check.
   */
  @ColorInt
  private val defaultColor: Int = color

  /**
   * Alignment determines which border of the line will be aligned to the specified position.
   */
  enum class Alignment {
    /**
     * The top edge will be aligned to the specified position.
     */
    TOP,

    /**
     * The center will be aligned to the specified position.
     */
    CENTER,

    /**
     * The bottom edge will be aligned to the specified position.
     */
    BOTTOM
  }

  override val width: Float
    get() = super.width

  override val paintColor: Int
    get() = defaultColor

  init {
    val points = getLocalPoints()
    points[0] = 0.0f
    points[1] = 0.0f

    // The height is the stroke thickness in px. E.g. a widthScale of 2 at density 3 gives 6 px.
    setHeightScale(density * widthScale)
    paint.color = color
    paint.style = Paint.Style.STROKE
    paint.strokeWidth = widthScale * density
  }

  public override fun drawContent(canvas: Canvas) {
    // The color is reapplied on every draw.
    paint.color = color
    canvas.drawLine(
        0.0f, 0.0f, width, 0.0f, paint)
  }

  override fun setWidthScale(widthScale: Float) {
    super.setWidthScale(widthScale)
  }

  override fun distanceTo(vectorPos: TransformedVector): Float {
    val tempVector = TransformedVector.obtain()
    tempVector.updateTransformation(mapMatrix)
    tempVector.setDestination(vectorPos.sourcePositionRawX, vectorPos.sourcePositionRawY)

    // Widens the accepted x range so a line shorter than the touch radius still gets slack at both
    // ends. E.g. radius 20 at density 2 with width 10 gives moveFuzzy 30, so x from -30 to 40 is
    // accepted.
    val moveFuzzy = (touchRadius * density - width).coerceAtLeast(0.0f)
    val maxX = moveFuzzy + width
    val x = tempVector.sourcePositionRawX

    // Inside that range the distance is how far the point lies outside the band from 0 to
    // scaledHeight. Points inside the band give 0.
    val distance = if (x in -moveFuzzy..maxX) {
      (Math.abs(scaledHeight / 2.0f - tempVector.sourcePositionRawY) - scaledHeight / 2.0f).coerceAtLeast(0.0f)
    } else
      Float.MAX_VALUE
    tempVector.recycle()

    return distance
  }

  /**
   * Aligns this guide line orthogonal to an edge defined by two points.
   *
   * @param localEdgeStartX X coordinate of the starting point for the edge in local coordinates.
   * @param localEdgeStartY Y coordinate of the starting point for the edge in local coordinates.
   * @param localEdgeEndX X coordinate of the ending point for the edge in local coordinates.
   * @param localEdgeEndY Y coordinate of the ending point for the edge in local coordinates.
   * @param lineAlignment How to align the guide line with respect to the edge.
   */
  fun alignTo(localEdgeStartX: Float, localEdgeStartY: Float,
              localEdgeEndX: Float, localEdgeEndY: Float, lineAlignment: Alignment) {
    // Position guide line at one of the borders of the edge
    setPositionX(localEdgeStartX)

    // Offsets the position from the edge start by 0, half or all of the line thickness, depending
    // on the alignment.
    setPositionY(when (lineAlignment) {
      Alignment.TOP -> 0.0f
      Alignment.CENTER -> scaledHeight / 2.0f
      Alignment.BOTTOM -> scaledHeight
    } + localEdgeStartY)

    getLocalPoints()[1] = when (lineAlignment) {
      Alignment.TOP -> 0.0f
      Alignment.CENTER -> 0.5f
      Alignment.BOTTOM -> 1.0f
    }

    setWidthScale(GeometryUtils.distance(
        localEdgeStartX, localEdgeStartY, localEdgeEndX,
        localEdgeEndY))
    // Adds 180 degrees to the angle returned by GeometryUtils.angle.
    rotation = GeometryUtils.angle(
        localEdgeStartX, localEdgeStartY, localEdgeEndX,
        localEdgeEndY) + 180.0f
  }
}
