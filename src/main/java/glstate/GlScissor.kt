package glstate

import android.opengl.GLES20

/** GL clear state: the colour that clearing the stage fills its background with. */
class GlScissor {
    companion object {
        @JvmStatic
        fun setClearColor(red: Float, green: Float, blue: Float, alpha: Float) {
            GLES20.glClearColor(red, green, blue, alpha)
        }
    }
}
