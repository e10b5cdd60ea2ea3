package widget.layer

import androidx.annotation.ColorInt

/**
 * Two handles that are placed centered above and below this layer.
 * Their distance to the layer is [handleScale] of the bigger side of the last scale, but at least
 * the base size.
 */
internal class RangeHandles(@ColorInt
                            color: Int) : GroupLayer() {
  /**
   * While this is false, the handles are hidden and not selectable.
   */
  private var mirrored = false
  private var lastWidth = 0f
  private var lastHeight = 0f
  private val handles: List<HandleLayer>

  init {
    val list = ArrayList<HandleLayer>(2)
    for (i in 0..2 - 1) {
      val handleLayer = HandleLayer(HandleLayer.Placement.CENTER, color)
      setWidthScale(handleSize * density)
      handleLayer.setSelectable(mirrored)
      handleLayer.isDrawable = mirrored
      list.add(handleLayer)
    }
    handles = addAllTo(list, children) as List<HandleLayer>
    // Raises both the minimum height and the minimum handle offset by one handle size in px.
    baseSize += handleSize * density

    val index = handleColor
    handles[0].index = index
    handles[1].index = index
  }

  /**
   * The part of the bigger side that is used as distance of the handles.
   */
  private var handleScale = 0.1f

  override fun setScale(width: Float, height: Float) {
    // Stored before super.setScale, because that call runs layoutChildren, which reads these
    // values.
    lastWidth = width
    lastHeight = height
    super.setScale(width, height)
  }

  override fun layoutChildren(width: Float, height: Float) {
    super.layoutChildren(width, height)

    // handles will be placed exact on the boundaries
    val posY = (Math.max(lastWidth, lastHeight) * handleScale).coerceAtLeast(baseSize)
    val posX = width / 2f
    handles[0].setPositionX(posX)
    handles[0].setPositionY(0f - posY)
    handles[1].setPositionX(posX)
    handles[1].setPositionY(height + posY)
    // The lower handle is turned to face the opposite way.
    handles[1].rotation = 180f
  }

  fun setMirrored(mirrored: Boolean) {
    // The handles are only updated when the value actually changes.
    if (this.mirrored != mirrored)
      for (handle in handles) {
        handle.isDrawable = mirrored
        handle.setSelectable(mirrored)
      }
    this.mirrored = mirrored
  }

  fun setHandleScale(handleScale: Float) {
    this.handleScale = handleScale
  }

  companion object {
    private var handleSize = 28f
    /**
     * Taken once from the shared GroupLayer counter when this class is initialized.
     */
    val handleColor = GroupLayer.nextId()
  }
}
