package widget.layer

import ly.img.android.pesdk.utils.TransformedVector

/**
 * This vector layer supports selection and hit detection.
 */
abstract class SelectableLayer : VectorLayer() {
  /**
   * Defaults to false, so a new layer is never hit until setSelectable(true) is called.
   */
  private var selectable = false

  /**
   * The index of this layer.
   * The index is optional and has no function inside the layer; it is -1 if not set.
   */
  var index: Int = -1

  /**
   * Returns true if this layer is selectable and close to the given position.
   *
   * @param vectorPos pixel position
   * @return true if its close
   * @see screenDistance
   * @see isWithinTouchRadius
   * @see setSelectable
   */
  open operator fun invoke(vectorPos: TransformedVector): Boolean {
    return selectable && isWithinTouchRadius(vectorPos)
  }

  /**
   * Calculates the distance between this view and the given point.
   *
   * @param vectorPos pixel position
   *
   * @return the distance in pixel between this view and the given point.
   */
  abstract fun distanceTo(vectorPos: TransformedVector): Float

  /**
   * Calculates the distance between this view and the given point.
   * This is like [distanceTo] but mapped with [inverseMatrix].
   * Returns [Float.MAX_VALUE] if this layer is not selectable.
   *
   * @param vectorPos  pixel position
   *
   * @return the distance in pixel between this view and the given point.
   */
  open fun screenDistance(vectorPos: TransformedVector): Float {
    return if (selectable)
      // distanceTo is measured in layer units and then scaled through inverseMatrix.
      inverseMatrix.mapRadius(distanceTo(vectorPos))
    else
      Float.MAX_VALUE
  }

  /**
   * Returns true if the distance is not bigger than [touchRadius] dp.
   *
   * @see screenDistance
   */
  open fun isWithinTouchRadius(vectorPos: TransformedVector): Boolean {
    // touchRadius is in dp. E.g. 20 dp at density 2 accepts distances up to 40 px. A
    // non-selectable layer reports Float.MAX_VALUE and fails.
    return touchRadius * density >= screenDistance(vectorPos)
  }

  fun setSelectable(selectable: Boolean) {
    this.selectable = selectable
  }

  /**
   * Shared by all layers, so changing touchRadius affects every handler.
   */
  companion object {
    /**
     * Defines the current touch radius in dp for all handlers.
     */
    @JvmField
    var touchRadius = 20.0f
  }
}
