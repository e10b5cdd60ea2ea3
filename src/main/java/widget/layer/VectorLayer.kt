package widget.layer

import android.graphics.Canvas
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.Paint
import androidx.annotation.ColorInt
import androidx.core.graphics.ColorUtils
import app.license.AppContextProvider
import geometry.PooledRect
import geometry.TransformMatrix
import ly.img.android.pesdk.utils.TransformedVector

/**
 * The base class for every layer.
 * The layer has a position and the position point represents a point on the layer.
 *
 *
 * The layer also inverts its paint colors when the color of the layer is in the same
 * luminance area as the reference color given by [showWithColor].
 */
abstract class VectorLayer {

  // save current display metric density to prevent the same readup
  val density = AppContextProvider.resources.displayMetrics.density

  /**
   * Returns the Paint of this layer.
   * The color filter of the paint is set while drawing, based on the reference luminance.
   *
   * @return the current paint of this view.
   * @see paintColor
   */
  val paint: Paint

  /**
   * Returns the color that is compared with the reference color to decide about inverting.
   *
   * @return the default paint color.
   * @see shouldInvert
   */
  open val paintColor: Int = Paint().color

  /**
   * Set by showWithColor and cleared by hide. While this is false, shouldInvert is false.
   */
  private var visible = false
  private var referenceColor = 0

  /**
   * Defines if this layer can be drawn.
   */
  var isDrawable: Boolean

  /**
   * Lower bounds for the parent-mapped sizes. At 0 they only clamp negative values to 0.
   */
  private var minWidth = 0f
  private var minHeight = 0f
  private var minSize = 0f

  /**
   * The base size of the height. Another value will be selected if it is higher.
   */
  var baseSize = 0f

  private var widthScale = 0f
  private var heightScale = 0f

  /**
   * The relative pivot of this layer, 1.0f means the right or bottom border.
   */
  val pivot: FloatArray
  /**
   * Reused output buffers of getLocalPoints and getWorldPoints. Callers get the same array every
   * time, and the next call overwrites it.
   */
  private val localPoints: FloatArray
  private val worldPoints: FloatArray

  /**
   * The parent matrix in which this layer is placed, or null if there is none.
   */
  open var parentMatrix: TransformMatrix? = null
    set(parentMatrix) {
      field = parentMatrix
      // The previous copy is recycled before it is replaced.
      cachedInverse?.recycle()
      cachedInverse = parentMatrix?.copy()
      // A new parent changes the mapped position, so the cached mapped points are marked dirty.
      invalidate()
    }
  private var cachedInverse: TransformMatrix? = null

  /**
   * Defines the rotation of this layer in degree.
   */
  open var rotation = 0f

  /**
   * Reused by the matrix getters. Each getter returns the same instance, which stays valid only
   * until its next call.
   */
  private var localMatrixCache: TransformMatrix
  private var tempMatrix: TransformMatrix
  private var mapMatrixCache: TransformMatrix
  private var inverseMatrixCache: TransformMatrix

  /**
   * Returns the current position of this layer.
   * The position is given in the coordinates of the parent layer.
   *
   * @see setPosition
   * @see setPositionX
   * @see setPositionY
   * @see mappedPoints
   */
  val position: FloatArray
  /**
   * True when mappedPointsBuffer no longer matches position and parentMatrix. It starts true so
   * the first read maps the position.
   */
  private var dirtyPoints: Boolean
  val mappedPointsBuffer: FloatArray

  init {
    paint = Paint()
    paint.isAntiAlias = true
    paint.isFilterBitmap = true
    isDrawable = true
    this.pivot = floatArrayOf(0f, 0f)
    this.localPoints = floatArrayOf(0f, 0f)
    this.worldPoints = floatArrayOf(0f, 0f)
    this.localMatrixCache = TransformMatrix.permanent()
    this.tempMatrix = TransformMatrix.permanent()
    this.mapMatrixCache = TransformMatrix.permanent()
    this.inverseMatrixCache = TransformMatrix.permanent()
    this.position = floatArrayOf(0f, 0f)
    this.dirtyPoints = true
    this.mappedPointsBuffer = floatArrayOf(0f, 0f)
  }

  open val width: Float
    get() = widthScale.coerceAtLeast(minSize)

  /**
   * Returns the height scale, but at least the base size.
   *
   * @see baseSize
   */
  open val scaledHeight: Float
    get() = heightScale.coerceAtLeast(baseSize)

  /**
   * Returns the width mapped by the parent matrix, but at least the minimal width.
   */
  open val scaledWidth: Float
    get() = mapLength(width).coerceAtLeast(minWidth)

  /**
   * Returns the height mapped by the parent matrix, but at least the minimal height.
   */
  open val mappedHeight: Float
    get() = mapLength(scaledHeight).coerceAtLeast(minHeight)

  /**
   * Rotation in the parent's frame. Without a parent matrix it equals rotation.
   */
  open val mappedRotation: Float
    get() = mapScale(rotation)

  /**
   * Returns the position mapped by the parent matrix.
   * The mapping is cached until the layer is invalidated.
   *
   * @see invalidate
   */
  open val mappedPoints: FloatArray
    get() {
      val points = mappedPointsBuffer
      // Remaps only after invalidate. Changes made inside the parentMatrix object itself are not
      // seen until invalidate is called.
      if (dirtyPoints) {
        dirtyPoints = false
        points[0] = position[0]
        points[1] = position[1]
        // With no parent matrix the mapped point is the position itself.
        parentMatrix?.mapPoints(points)
      }
      return points
    }

  open val x: Float
    get() = mappedPoints[0]

  open val y: Float
    get() = mappedPoints[1]

  /**
   * Returns the matrix used for drawing, according to [getWorldPoints], [mappedPoints] and
   * [mappedRotation].
   *
   * @return the current local matrix
   */
  val localMatrix: TransformMatrix
    get() {
      val matrix = localMatrixCache
      matrix.reset()
      // Moves the pivot onto the mapped position, then rotates around that position. E.g. mapped
      // size 100x40, pivot (0.5, 0.5) and position (300, 200) give a translation of (250, 180).
      matrix.postTranslate(x - getWorldPoints()[0], y - getWorldPoints()[1])
      matrix.postRotate(mappedRotation, x, y)
      return matrix
    }

  /**
   * Returns a map matrix according to [getLocalPoints], [position] and [rotation].
   *
   * @return the current map matrix
   */
  val mapMatrix: TransformMatrix
    get() {
      val matrix = mapMatrixCache
      matrix.reset()
      // Same construction as localMatrix, but in unmapped local units.
      matrix.postTranslate(position[0] - getLocalPoints()[0], position[1] - getLocalPoints()[1])
      matrix.postRotate(rotation, position[0], position[1])
      return matrix
    }

  /**
   * Returns the inverse of [mapMatrix].
   *
   * @return the current inverse map matrix
   */
  val inverseMatrix: TransformMatrix
    get() {
      val matrix = inverseMatrixCache
      // Writes into the shared cache, so the returned matrix changes on the next call.
      mapMatrix.invert(matrix)
      return matrix
    }

  open val bounds: PooledRect
    get() {
      // Every read obtains another pooled rect.
      val bounds = PooledRect.obtain(0f, 0f, scaledWidth, mappedHeight)
      localMatrix.mapRect(bounds)
      return bounds
    }

  /**
   * Defines the scale for this view.
   * The height takes the base size into account.
   *
   * @param width  the new width to apply
   * @param height the new height to apply
   * @see baseSize
   */
  open fun setScale(width: Float, height: Float) {
    setWidthScale(width)
    setHeightScale(height)
  }

  open fun setWidthScale(widthScale: Float) {
    this.widthScale = widthScale
  }

  open fun setHeightScale(heightScale: Float) {
    this.heightScale = heightScale
  }

  /**
   * Defines the position of this layer.
   *
   * @param localX the x coordinate
   * @param localY the y coordinate
   * @see mappedPoints
   */
  open fun setPosition(localX: Float, localY: Float) {
    setPositionX(localX)
    setPositionY(localY)
  }

  /**
   * Moves the actual position of the layer.
   *
   * @param localX the x coordinate
   */
  open fun setPositionX(localX: Float) {
    // Every position change invalidates and so calls onGeometryChanged. setPosition therefore
    // triggers it twice.
    position[0] = localX
    invalidate()
  }

  /**
   * Moves the actual position of the layer.
   *
   * @param localY the y coordinate
   */
  open fun setPositionY(localY: Float) {
    position[1] = localY
    invalidate()
  }

  open fun setVisible(visible: Boolean) {
    this.visible = visible
  }

  fun setMinWidth(minWidth: Float) {
    this.minWidth = minWidth
  }

  fun setMinHeight(minHeight: Float) {
    this.minHeight = minHeight
  }

  /**
   * Hook called from invalidate. It does nothing here.
   */
  open fun onGeometryChanged() {
  }

  /**
   * Draws the layer with its local matrix.
   *
   * @param canvas the canvas to draw.
   * @see drawContent
   * @see localMatrix
   */
  fun draw(canvas: Canvas) {
    if (isDrawable) {
      // save/restore keeps the local matrix from affecting later draws on the same canvas.
      canvas.save()
      canvas.concat(localMatrix)

      // The filter is set on every draw, so an earlier inverted state does not stick.
      paint.setColorFilter(if (shouldInvert()) invertFilter else null)
      drawContent(canvas)

      canvas.restore()
    }
  }

  /**
   * Marks the mapped points as outdated and notifies [onGeometryChanged].
   */
  fun invalidate() {
    dirtyPoints = true
    onGeometryChanged()
  }

  /**
   * Returns true if this layer has to be drawn inverted.
   * Inverted means, that the paint color is too close in luminance to the reference color.
   *
   * @return true if this layer has to be inverted
   */
  open fun shouldInvert(): Boolean {
    // A paint color of 0 never inverts. Luminance ranges from 0 to 1. E.g. black against a
    // reference of luminance 0.2 differs by 0.2, which is below 0.3, so the layer inverts.
    return visible && paintColor != 0
        && Math.abs(ColorUtils.calculateLuminance(paintColor) -
        ColorUtils.calculateLuminance(referenceColor)) < 0.3
  }

  /**
   * Draws the content of this layer in local coordinates.
   *
   * @param canvas the canvas to draw.
   */
  abstract fun drawContent(canvas: Canvas)

  open fun hide() {
    setVisible(false)
  }

  fun mapLength(localRadius: Float): Float {
    val matrix = parentMatrix
    // Without a parent matrix, lengths are unchanged.
    return if (matrix == null)
      localRadius
    else
      matrix.mapRadius(localRadius)
  }

  fun mapScale(localDegree: Float): Float {
    return parentMatrix?.mapRotation(localDegree) ?: localDegree
  }

  open fun showWithColor(@ColorInt color: Int) {
    setVisible(true)
    referenceColor = color
  }

  /**
   * Creates a new transformed vector in a transformation to the local world of this layer.
   *
   * @return a new vector that is transformed.
   * @see localMatrix
   */
  fun createLocalVector(): TransformedVector {
    val vector = TransformedVector.obtain()
    vector.setTransformationInt(localMatrix, 1, 1)
    return vector
  }

  /**
   * Returns the pivot point in the mapped size of this layer.
   *
   * @return the pivot point
   */
  fun getWorldPoints(): FloatArray {
    // Pivot times mapped size. E.g. pivot (0.5, 0.5) with 100x40 gives (50, 20).
    worldPoints[0] = scaledWidth * pivot[0]
    worldPoints[1] = mappedHeight * pivot[1]
    return worldPoints
  }

  /**
   * Returns the pivot point in the local size of this layer.
   *
   * @return the pivot point
   */
  fun getLocalPoints(): FloatArray {
    localPoints[0] = width * pivot[0]
    localPoints[1] = scaledHeight * pivot[1]
    return localPoints
  }

  companion object {
    /**
     * In the 4x5 ColorMatrix layout, each RGB channel becomes 255 minus itself and alpha passes
     * unchanged. E.g. red 200 becomes 55.
     */
    private val invertFilter = ColorMatrixColorFilter(ColorMatrix(floatArrayOf(-1f, 0f, 0f, 0f, 255f, 0f, -1f, 0f, 0f, 255f, 0f, 0f, -1f, 0f, 255f, 0f, 0f, 0f, 1f, 0f)))
  }

}
