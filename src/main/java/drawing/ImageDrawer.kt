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

    /** Draws [source] (the [sourceRect] part of it, or all of it when null) into [bounds]. */
    @JvmStatic
    fun drawImage(canvas: Canvas, source: ImageSource, bounds: RectF, paint: Paint, mode: ScaleMode, sourceRect: Rect?) {
        val bitmap = source.bitmap ?: return
        when (mode) {
            ScaleMode.FIT -> canvas.drawBitmap(bitmap, sourceRect, bounds, paint)
        }
    }
}
