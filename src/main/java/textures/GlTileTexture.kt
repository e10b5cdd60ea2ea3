package textures

import android.graphics.Bitmap
import android.graphics.RectF
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.utils.ThreadUtils
import opengl.BitmapTexture
import opengl.GlFrameBufferTexture
import opengl.GlTexture

/**
 * The loaded source as a texture that draws any region of itself (in source pixels) into a frame
 * buffer. The source is decoded at most at the largest texture size: at once when loading is
 * blocking, else on a worker, after which the [onInvalidated] listener is called.
 */
class GlTileTexture {
    private val texture = BitmapTexture.LINEAR()
    private var source: ImageSource? = null
    @Volatile
    private var bitmap: Bitmap? = null
    private var uploaded: Bitmap? = null
    private var invalidatedListener: (() -> Unit)? = null

    /** Whether the source is decoded and can be drawn. */
    val isReady: Boolean
        get() = bitmap != null

    fun onInvalidated(listener: () -> Unit) {
        invalidatedListener = listener
    }

    fun setSource(source: ImageSource, blocking: Boolean) {
        this.source = source
        bitmap = null
        if (blocking) {
            decode(source)
        } else {
            object : ThreadUtils.Task("GlTileTextureDecode") {
                override fun run() {
                    if (decode(source)) invalidatedListener?.invoke()
                }
            }.start()
        }
    }

    private fun decode(source: ImageSource): Boolean {
        val maxSize = GlTexture.maxTextureSize.takeIf { it > 0 } ?: Int.MAX_VALUE
        val decoded = source.getBitmap(maxSize, maxSize, true) ?: return false
        // A source replaced while decoding keeps the newer one.
        if (this.source !== source) return false
        bitmap = decoded
        return true
    }

    /**
     * Draws [region] (in source pixels; empty for the whole image) into [output] at its size. A
     * [blocking] draw decodes a source that is not ready yet. Returns false if nothing was drawn.
     */
    fun drawRegion(region: RectF, output: GlFrameBufferTexture, blocking: Boolean): Boolean {
        if (bitmap == null && blocking) source?.let { decode(it) }
        val bitmap = bitmap ?: return false
        if (uploaded !== bitmap) {
            texture.uploadBitmap(bitmap)
            uploaded = bitmap
        }
        val sourceSize = source?.size
        val textureRegion = if (region.isEmpty || sourceSize == null || sourceSize.width == 0) null else RectF(region).apply {
            // The decoded bitmap may be smaller than the source.
            val scale = bitmap.width.toFloat() / sourceSize.width
            set(left * scale, top * scale, right * scale, bottom * scale)
        }
        output.drawTexture(texture, textureRegion, output.width, output.height)
        return true
    }
}
