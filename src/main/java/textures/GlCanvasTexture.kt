package textures

import android.graphics.Bitmap
import android.graphics.Canvas
import android.opengl.GLES20
import android.opengl.GLUtils
import opengl.GlTexture
import threads.GlThread

/**
 * A texture drawn with an [android.graphics.Canvas]: [lockCanvas] hands a canvas over a bitmap of
 * the set size, [unlockCanvas] uploads what was drawn.
 */
class GlCanvasTexture : GlTexture() {

    private var bitmap: Bitmap? = null
    private var canvas: Canvas? = null

    /** Sets the size of the next drawing; the texture keeps its pixels until [unlockCanvas]. */
    @Synchronized
    fun setSize(width: Int, height: Int) {
        val current = bitmap
        if (current == null || current.width != width || current.height != height) {
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            canvas = null
        }
    }

    /** A canvas over the drawing bitmap, or null when no size was set. */
    @Synchronized
    fun lockCanvas(): Canvas? {
        val bitmap = bitmap ?: return null
        return canvas ?: Canvas(bitmap).also { canvas = it }
    }

    /**
     * Uploads the drawing into the texture, on the render thread that made it when called from
     * another thread; a texture made off a render thread (a headless export) uploads on the calling
     * thread, which holds the GL context.
     */
    fun unlockCanvas() {
        if (Thread.currentThread() is GlThread) upload() else owner?.queueEvent(::upload) ?: upload()
    }

    @Synchronized
    private fun upload() {
        val bitmap = bitmap ?: return
        GLES20.glBindTexture(textureTarget, textureHandle)
        GLUtils.texImage2D(textureTarget, 0, bitmap, 0)
        width = bitmap.width
        height = bitmap.height
    }
}
