/*
 * Shows a sticker that may be an animated GIF. When the sticker's image format is GIF, the layer
 * reads the raw stream into a GifTexture and uses it as its texture; otherwise every path falls
 * back to ImageStickerLayer. glSetup builds the GIF texture, refresh and refreshSync reload it
 * through loadGifTask, and onDrawLayer moves the GIF to the frame for the current video time
 * before the parent draws. The shared isGif flag is recomputed by checkType in glSetup and in the
 * task, and it is cleared whenever the stream cannot be read.
 */
package ly.img.android.pesdk.backend.layer

import android.annotation.SuppressLint
import android.opengl.GLES20.GL_LINEAR
import androidx.annotation.Keep
import app.events.StateHandler
import app.image.ImageInfo
import opengl.GifTexture
import opengl.GlTexture
import values.defaultLong
import java.io.InputStream
import ly.img.android.pesdk.backend.decoder.ImageFileFormat
import ly.img.android.pesdk.backend.model.state.VideoState
import ly.img.android.pesdk.backend.model.state.layer.ImageStickerLayerSettings
import ly.img.android.pesdk.utils.ThreadUtils

@Keep
open class AnimatedStickerGlLayer(
  stateHandler: StateHandler,
  settings: ImageStickerLayerSettings
) : ImageStickerLayer(stateHandler, settings) {
  /**
   * Created only in glSetup, and only when the source is a GIF and its stream opens; loadGifTask
   * later reloads it in place.
   */
  var gifTexture: GifTexture? = null
  /**
   * Set by checkType and cleared when the GIF stream or texture is missing, which sends the layer
   * back to the static sticker path.
   */
  private var isGif = false

  private val videoState: VideoState by lazy { stateHandler.getStateModel(VideoState::class.java) }

  /**
   * Returns the GIF texture only while isGif is true and it exists, otherwise the parent's
   * texture; the setter writes only to the parent, so it never replaces gifTexture.
   */
  override var glTexture: GlTexture
    get() = gifTexture.takeIf { isGif } ?: super.glTexture
    set(value) {
      super.glTexture = value
    }

  private val loadGifTask: ThreadUtils.Task = object : ThreadUtils.Task("AnimatedStickerGlLayer${System.identityHashCode(null)}") {
    override fun run() {
      // Checks the format again on every run, because the sticker source may have changed since
      // glSetup.
      checkType()

      if (!isGif) {
        super@AnimatedStickerGlLayer.refresh()
        return

      } else if (isSetupDone()) {
        val glTexture = this@AnimatedStickerGlLayer.gifTexture

        // Any exception while opening the stream is printed and turned into null, which selects
        // the fallback branch below.
        val inputStream : InputStream? = try {
          settings.resolvedStickerConfig.imageSource.rawStream
        } catch (e: Exception) {
          e.printStackTrace()
          null
        }

        if (inputStream != null && glTexture != null) {
          glTexture.load(inputStream)
          spriteWidth = glTexture.width
          spriteHeight = glTexture.height
        } else {
          // Reached when there is no stream or no texture was ever created; the layer stops
          // treating the sticker as a GIF and refreshes it as a still image.
          isGif = false
          super@AnimatedStickerGlLayer.refresh()
        }
      }
    }
  }

  internal fun checkType() {
    isGif = settings.resolvedStickerConfig.imageSource.imageFormat == ImageFileFormat.GIF
  }

  override fun afterGlSetupDone() {
    if (isGif) {
      // For a GIF this runs loadGifTask synchronously on the current thread.
      refreshSync()
    } else {
      super.afterGlSetupDone()
    }
  }

  override fun glSetup(): Boolean {
    // The parent setup runs first, and the GIF texture is built only if it succeeded.
    val isGlSetupDone = super.glSetup()
    checkType()

    if (isGif && isGlSetupDone) {
      var inputStream = try {
        settings.resolvedStickerConfig.imageSource.rawStream
      } catch (e: Exception) {
        e.printStackTrace()
        null
      }

      if (inputStream != null) {
        GifTexture().run {
          setDefaultParameters(GL_LINEAR)
          load(inputStream!!)
          spriteWidth = width
          spriteHeight = height
          gifTexture = this
        }
      } else {
        isGif = false
      }
      cacheLoading = false
      initialTextureRendered = true
      // Returns true on the GIF path even when the stream failed and isGif was just cleared.
      return true
    }

    return isGlSetupDone
  }

  @Throws(InterruptedException::class)
  override fun onDrawLayer(requested: ImageInfo) {
    if (isGif) {
      // defaultLong is given INITIAL_VALUE (0) as its fallback. The time is divided by one million
      // before updateFrame, so 2,500,000,000 becomes 2,500. The second argument is true when the
      // video is not seekable.
      val currentTime = defaultLong(videoState.presentationTime, INITIAL_VALUE.toLong())

      gifTexture?.updateFrame(
        currentTime / 1000 / 1000,
        !videoState.isSeekable)
    }
    super.onDrawLayer(requested)
  }

  @SuppressLint("WrongThread")
  override fun refresh() {
    // Schedules the reload through ThreadUtils instead of running it on the caller's thread.
    loadGifTask.schedule()
  }

  override fun refreshSync(): Boolean {
    return if (isGif) {
      loadGifTask.run()
      true
    } else {
      super.refreshSync()
    }
  }

  companion object {
    const val INITIAL_VALUE = 0
  }
}
