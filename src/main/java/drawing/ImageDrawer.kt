package drawing

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.Rect
import android.graphics.RectF
import ly.img.android.pesdk.backend.decoder.ImageSource

/** How an image is fitted into a rect. */
enum class ScaleMode {
    /** Stretched to fill the rect. */
    FIT
}

/**
 * Draws images of text design lines.
 */
object ImageDrawer {

    /** Colours every drawn pixel in [color], keeping the image's alpha. */
    @JvmStatic
    fun setTint(paint: Paint, color: Int) {
        paint.colorFilter = PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN)
    }

    /**
     * Draws [source] into [bounds]. With [capInsets] (pixels of the image from each edge) the
     * corners keep their size, shrunk together where they don't fit, and the parts between them stretch.
     */
    @JvmStatic
    fun drawImage(canvas: Canvas, source: ImageSource, bounds: RectF, paint: Paint, mode: ScaleMode, capInsets: Rect?) {
        val bitmap = source.bitmap ?: return
        when (mode) {
            ScaleMode.FIT -> if (capInsets == null) {
                canvas.drawBitmap(bitmap, null, bounds, paint)
            } else {
                val scale = minOf(1f, bounds.width() / maxOf(1, capInsets.left + capInsets.right),
                    bounds.height() / maxOf(1, capInsets.top + capInsets.bottom))
                val xs = intArrayOf(0, capInsets.left, bitmap.width - capInsets.right, bitmap.width)
                val ys = intArrayOf(0, capInsets.top, bitmap.height - capInsets.bottom, bitmap.height)
                val dx = floatArrayOf(bounds.left, bounds.left + capInsets.left * scale, bounds.right - capInsets.right * scale, bounds.right)
                val dy = floatArrayOf(bounds.top, bounds.top + capInsets.top * scale, bounds.bottom - capInsets.bottom * scale, bounds.bottom)
                for (i in 0..2) for (j in 0..2) {
                    canvas.drawBitmap(bitmap, Rect(xs[i], ys[j], xs[i + 1], ys[j + 1]), RectF(dx[i], dy[j], dx[i + 1], dy[j + 1]), paint)
                }
            }
        }
    }
}
