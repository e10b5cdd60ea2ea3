package uielements

/**
 * A handle of a text layer's frame, at a point on the screen: [widget.layer.GestureHandler.RESIZE_HANDLE]
 * changes the text width, [widget.layer.GestureHandler.ROTATE_HANDLE] rotates and scales the layer.
 */
class TransformHandle(val type: Int) {
    private var x = 0f
    private var y = 0f

    fun x() = x

    fun y() = y

    fun setPosition(x: Float, y: Float) {
        this.x = x
        this.y = y
    }
}
