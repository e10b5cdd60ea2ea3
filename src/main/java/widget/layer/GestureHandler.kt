package widget.layer

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import app.license.AppContextProvider
import geometry.TransformMatrix
import uielements.TransformHandle
import kotlin.math.hypot

/**
 * The frame of a selected text layer on the screen, with a resize handle in the middle of its
 * right edge and a rotate handle at its bottom-right corner. The position, size and rotation are
 * given in image coordinates (as the text layer has them) and mapped to the screen with [setTransformation].
 */
class GestureHandler {
    private val density = AppContextProvider.resources.displayMetrics.density
    private val transformation = TransformMatrix.permanent()
    private val position = FloatArray(2)
    private var rotation = 0f
    private var width = 0f
    private var height = 0f
    private val resizeHandle = TransformHandle(RESIZE_HANDLE)
    private val rotateHandle = TransformHandle(ROTATE_HANDLE)
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
        strokeWidth = 2 * density
    }

    fun setTransformation(matrix: TransformMatrix) {
        transformation.set(matrix)
    }

    fun setPosition(x: Float, y: Float) {
        position[0] = x
        position[1] = y
    }

    fun setRotation(rotation: Float) {
        this.rotation = rotation
    }

    fun setSize(width: Float, height: Float) {
        this.width = width
        this.height = height
    }

    /** The frame's four corners and the middle of its right edge on the screen, then the two handles placed. */
    private fun layoutHandles(): FloatArray {
        val center = position
        val points = floatArrayOf(
            center[0] - width / 2, center[1] - height / 2, center[0] + width / 2, center[1] - height / 2,
            center[0] + width / 2, center[1] + height / 2, center[0] - width / 2, center[1] + height / 2,
            center[0] + width / 2, center[1]
        )
        val rotate = TransformMatrix.obtain()
        rotate.setRotate(rotation, center[0], center[1])
        rotate.postConcat(transformation)
        rotate.mapPoints(points)
        rotate.recycle()
        rotateHandle.setPosition(points[4], points[5])
        resizeHandle.setPosition(points[8], points[9])
        return points
    }

    /** The handle within the touch radius of the screen point, the nearer one if both are. */
    fun findChildAt(point: FloatArray): TransformHandle? {
        layoutHandles()
        val radius = TOUCH_RADIUS_DP * density
        return listOf(resizeHandle, rotateHandle)
            .map { it to hypot(it.x() - point[0], it.y() - point[1]) }
            .filter { it.second <= radius }
            .minByOrNull { it.second }?.first
    }

    fun draw(canvas: Canvas) {
        val p = layoutHandles()
        for (i in 0 until 4) {
            val j = (i + 1) % 4
            canvas.drawLine(p[i * 2], p[i * 2 + 1], p[j * 2], p[j * 2 + 1], paint)
        }
        canvas.drawCircle(resizeHandle.x(), resizeHandle.y(), HANDLE_RADIUS_DP * density, paint)
        canvas.drawCircle(rotateHandle.x(), rotateHandle.y(), HANDLE_RADIUS_DP * density, paint)
    }

    companion object {
        const val RESIZE_HANDLE = 1
        const val ROTATE_HANDLE = 2
        private const val TOUCH_RADIUS_DP = 20f
        private const val HANDLE_RADIUS_DP = 8f
    }
}
