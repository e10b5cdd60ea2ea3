package opengl

import android.graphics.Bitmap
import android.opengl.GLES20
import android.opengl.GLUtils

/** A texture that holds the pixels of a bitmap. */
class BitmapTexture : GlTexture() {

    /** Uploads [bitmap] into the texture and takes its size. */
    fun uploadBitmap(bitmap: Bitmap) {
        GLES20.glBindTexture(textureTarget, textureHandle)
        GLUtils.texImage2D(textureTarget, 0, bitmap, 0)
        width = bitmap.width
        height = bitmap.height
    }

    companion object {
        /** A texture sampled with linear filtering. */
        @JvmStatic
        fun LINEAR() = BitmapTexture().apply { setFilter(GLES20.GL_LINEAR) }
    }
}
