package ly.img.android.opengl.canvas

import android.graphics.RectF
import android.opengl.GLES20
import kotlin.math.roundToInt

/**
 * A GL scissor box: while enabled, drawing only reaches the part of the viewport that [set] placed
 * it on.
 */
class GlClearScissor {
    private val box = IntArray(4)

    /** Places the box on [rect], given in the coordinates of [container], which fills the viewport. */
    fun set(rect: RectF, container: RectF) {
        val viewport = IntArray(4)
        GLES20.glGetIntegerv(GLES20.GL_VIEWPORT, viewport, 0)
        val scaleX = viewport[2] / container.width()
        val scaleY = viewport[3] / container.height()
        // GL counts rows from the bottom.
        box[0] = viewport[0] + ((rect.left - container.left) * scaleX).roundToInt()
        box[1] = viewport[1] + ((container.bottom - rect.bottom) * scaleY).roundToInt()
        box[2] = (rect.width() * scaleX).roundToInt()
        box[3] = (rect.height() * scaleY).roundToInt()
    }

    fun enable() {
        GLES20.glEnable(GLES20.GL_SCISSOR_TEST)
        GLES20.glScissor(box[0], box[1], box[2], box[3])
    }

    fun disable() {
        GLES20.glDisable(GLES20.GL_SCISSOR_TEST)
    }
}
