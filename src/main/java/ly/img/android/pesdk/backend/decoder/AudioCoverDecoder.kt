/*
 * Serves an audio source's cover art as a raster image. Both decoding and size come from the
 * source's metadata, and a missing cover gives ImageSize.EMPTY. getDrawable asks for a square
 * bitmap whose side is DRAWABLE_SIZE_IN_DP scaled by the screen density.
 */
package ly.img.android.pesdk.backend.decoder

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import androidx.annotation.Keep
import geometry.PooledRect
import editor.model.ImageSize
import utils.ColorUtils

@Keep
open class AudioCoverDecoder(context: Context, private val source: AudioSource) :
  RasterDecoder() {
  private var uiDensity = context.resources.displayMetrics.density

  override fun decodeAsBitmap(crop: PooledRect?, maxSize: Int): Bitmap? {
    // Crop and maxSize are not applied, and the cover is returned as fetched.
    return source.fetchMetadata().cover
  }

  override fun decodeSize(): ImageSize {
    val srcPreviewBitmap = source.fetchMetadata().cover
    return if (srcPreviewBitmap != null) ImageSize(srcPreviewBitmap.width, srcPreviewBitmap.height) else ImageSize.EMPTY
  }

  override fun getDrawable(): Drawable {
    return BitmapDrawable(resources, getBitmap(ColorUtils.dpToPx(
      DRAWABLE_SIZE_IN_DP * uiDensity), ColorUtils.dpToPx(
      DRAWABLE_SIZE_IN_DP * uiDensity), true, null))
  }

  companion object {
    @JvmField
    var DRAWABLE_SIZE_IN_DP = 64
  }
}
