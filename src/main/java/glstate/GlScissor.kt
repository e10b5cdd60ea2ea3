package glstate

import android.graphics.RectF
import android.opengl.GLES20
import kotlin.math.roundToInt

/**
 * GL clip and clear state: a scissor box that limits drawing to a rect, and the colour that
 * clearing the stage fills its background with.
 */
class GlScissor {
    private val box = IntArray(4)

    /** Sets the box to [rect] inside a viewport of [viewport] (both in image pixels, y down). */
    fun setRect(rect: RectF, viewport: RectF): GlScissor {
        box[0] = (rect.left - viewport.left).roundToInt()
        box[1] = (viewport.bottom - rect.bottom).roundToInt()
        box[2] = rect.width().roundToInt()
        box[3] = rect.height().roundToInt()
        return this
    }

    fun enable() {
        GLES20.glEnable(GLES20.GL_SCISSOR_TEST)
        GLES20.glScissor(box[0], box[1], box[2], box[3])
    }

    fun disable() {
        GLES20.glDisable(GLES20.GL_SCISSOR_TEST)
    }

    companion object {
        @JvmStatic
        fun setClearColor(red: Float, green: Float, blue: Float, alpha: Float) {
            GLES20.glClearColor(red, green, blue, alpha)
        }
    }
}
