/*
 * Renders the editor's load source into a new frame buffer texture for each requested region,
 * drawing from a GlTileTexture. glSetup creates the tile texture and a square preview texture
 * once. loadSource then binds an image, a broken-file placeholder, or nothing for video, but only
 * when the source URI changes. doOperation uses the tile path only when no ready source texture
 * matches the request. For empty requests it also redraws a square crop of the source into the
 * shared preview texture.
 */
package ly.img.android.pesdk.backend.operator.rox

import android.net.Uri
import android.opengl.GLES20
import geometry.PooledRect
import kotlin.math.min
import kotlin.math.roundToInt
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.state.EditorSaveState
import ly.img.android.pesdk.backend.model.state.LoadSettings
import ly.img.android.pesdk.backend.model.state.LoadState
import app.image.ImageInfo
import canvas.GlRect
import ly.img.android.R
import opengl.GlFrameBufferTexture
import opengl.GlTexture
import textures.GlTileTexture

open class RoxLoadOperation : RoxGlOperation() {

  /**
   * Compared in loadSource so a source is bound only when the URI differs; starting as null lets
   * the first known source load.
   */
  var lastSourceUri: Uri? = null
  /**
   * Reset to true for each new source and cleared after the first successful image tile draw, so
   * notifySourcePreloaded fires once per source.
   */
  var glCanChangeSourceAndSetTexture = true

  private lateinit var sourceTileTexture: GlTileTexture
  /**
   * Set in onRelease and cleared by the next empty request.
   */
  private var hasReceivedDirtyFlag = false
  private var isImageSource = false
  /**
   * True while calls return a source texture; the first call that falls back to tiles recomputes
   * isImageSource from tile readiness and source kind.
   */
  private var hasSourceTexture = false
  private val loadState: LoadState by lazy {
    stateHandler.getStateModel(LoadState::class.java)
  }
  val saveState: EditorSaveState by lazy {
    stateHandler.getStateModel(EditorSaveState::class.java)
  }
  private val loadSettings: LoadSettings by lazy {
    stateHandler.getStateModel(LoadSettings::class.java)
  }

  override val estimatedMemoryConsumptionFactor = 1f

  private val previewShape by SetupInit { GlRect() }

  override fun doOperation(requested: ImageInfo): GlTexture {

    // A matching source texture is returned directly and the tile path is skipped.
    sourceTextureAsRequestedOrNull(requested)?.let {
      hasSourceTexture = true
      if (requested.isEmpty) {
        previewTexture?.let { previewTexture ->
          // Square crop of the requested area for the shared preview texture
          val sourceRect = PooledRect.obtain(0, 0, requested.width, requested.height)
          // A 200x120 request gives size 120, so the crop becomes 120x120.
          val size = min(sourceRect.width(), sourceRect.height())
          sourceRect.setSize(size, size, null)
          previewTexture.drawTexture(it, sourceRect, requested.width, requested.height)
          sourceRect.recycle()
        }
      }
      return it
    }

    // A non-empty request for a non-image source is flagged incomplete before drawing.
    if (!requested.isEmpty && !isImageSource) {
      flagAsIncomplete()
    }

    if (hasSourceTexture) {
      hasSourceTexture = false
      isImageSource = sourceTileTexture.isReady && loadState.sourceType == LoadState.SourceKind.IMAGE
    }

    if (!requested.isEmpty) {
      if (!sourceTileTexture.isReady) {
        loadSource()
      }
    } else if (hasReceivedDirtyFlag) {
      // RoxLoadOperation was released
      hasReceivedDirtyFlag = false
    }

    val rawOutputTexture = GlFrameBufferTexture.create(requested.width, requested.height)
    rawOutputTexture.setFilter(GLES20.GL_LINEAR)


    // The last argument is true only for non-empty requests; false as the result means the region
    // could not be drawn.
    val canDrawTile = sourceTileTexture.drawRegion(requested.filter, rawOutputTexture, !requested.isEmpty)

    if (!canDrawTile) {
      flagAsIncomplete()
    } else if (glCanChangeSourceAndSetTexture && isImageSource) {
      glCanChangeSourceAndSetTexture = false
      loadState.notifySourcePreloaded()
    }

    if (requested.isEmpty) {
      previewTexture?.let { previewTexture ->
        val sourceRect = PooledRect.obtain(requested.filter).also {
          val size = min(it.width(), it.height())
          it.setSize(size, size, null)
        }
        sourceTileTexture.drawRegion(sourceRect, previewTexture, false)
        sourceRect.recycle()
      }
    }

    // While caching is off, the operation is marked dirty after every run.
    if (!this.canCache) {
      this.flagAsDirty()
    }

    return rawOutputTexture
  }

  override fun glSetup(): Boolean {
    // This guard makes the tile and preview textures get created only once, even if glSetup runs
    // again.
    if (!::sourceTileTexture.isInitialized) {
      sourceTileTexture = GlTileTexture().apply {
        // Tile invalidation marks the operation dirty, except during export.
        onInvalidated {
          if (!saveState.isExporting()) {
            flagAsDirty()
          }
        }
      }
      val previewSizeInDp = 72f
      // At density 2.0, 72 dp gives a 144x144 texture.
      previewTexture = GlFrameBufferTexture((uiDensity * previewSizeInDp).roundToInt(), (previewSizeInDp * uiDensity).roundToInt()).also {
        it.setFilter(GLES20.GL_LINEAR)
      }
    }

    // Reports false while the source is still unknown.
    return if (loadState.isSourceKnown) {
      loadSource()
      true
    } else {
      false
    }
  }

  open fun loadSource() {
    if (::sourceTileTexture.isInitialized) {
      val sourceUri = loadSettings.source
      if (lastSourceUri != sourceUri) {
        when (loadState.sourceType) {
          // Video binds no tile source.
          LoadState.SourceKind.VIDEO -> {
            isImageSource = false
          }
          LoadState.SourceKind.BROKEN -> {
            val imageSourceTile = ImageSource.create(R.drawable.imgly_broken_or_missing_file)
            sourceTileTexture.setSource(imageSourceTile, false)
          }
          else -> {
            isImageSource = true
            // Throws if the image source URI is null.
            val imageSourceTile = ImageSource.create(sourceUri!!)
            sourceTileTexture.setSource(imageSourceTile, saveState.isExporting())
            this.canCache = true
          }
        }
        glCanChangeSourceAndSetTexture = true
        lastSourceUri = sourceUri
      }
    }
  }

  override fun onRelease() {
    super.onRelease()
    hasReceivedDirtyFlag = true
  }

  companion object PreviewTextureStore {
    /**
     * Kept in the companion, so every instance shares one preview texture.
     */
    var previewTexture: GlFrameBufferTexture? = null
  }
}
