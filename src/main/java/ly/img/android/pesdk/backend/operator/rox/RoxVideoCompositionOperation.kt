/*
 * Draws a composition of video parts into a GL texture and keeps the playback position,
 * presentation time and audio player in step with it. Two VideoPartTexture buffers alternate: the
 * active one is drawn, and the inactive one preloads the next part so that a part change only
 * needs an index swap. doOperation takes one of two paths. An empty request follows the seek time,
 * while a non-empty request is the export path and follows a frame counter that advanceFrame
 * moves. glSetup must run before rendering, and renderLock keeps buffer release and drawing apart.
 */
package ly.img.android.pesdk.backend.operator.rox

import android.graphics.Color
import android.graphics.Matrix
import android.graphics.RectF
import android.opengl.GLES20
import app.image.ImageInfo
import editor.Part as VideoPart
import geometry.PooledRect
import geometry.TransformMatrix
import ly.img.android.pesdk.backend.decoder.VideoSource
import ly.img.android.pesdk.backend.decoder.sound.AudioCompositionPCMData
import ly.img.android.pesdk.backend.decoder.sound.AudioSourcePlayer
import ly.img.android.pesdk.backend.model.state.EditorSaveState
import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.backend.model.state.LoadState
import ly.img.android.pesdk.backend.model.state.SaveSettings
import ly.img.android.pesdk.backend.model.state.TrimSettings
import ly.img.android.pesdk.backend.model.state.VideoCompositionSettings
import ly.img.android.pesdk.backend.model.state.VideoEditorSaveSettings
import ly.img.android.pesdk.backend.model.state.VideoState
import ly.img.android.pesdk.utils.ClampUtils as MathUtils
import ly.img.android.pesdk.utils.ResettableLazy
import opengl.GlFrameBufferTexture
import opengl.GlTexture
import opengl.GlTextureBuffer
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

open class RoxVideoCompositionOperation : RoxGlOperation() {
  private val loadState: LoadState by lazy { stateHandler.getStateModel(LoadState::class.java) }
  private val videoState: VideoState by lazy { stateHandler.getStateModel(VideoState::class.java) }
  private val trimSettings: TrimSettings by lazy { stateHandler.getStateModel(TrimSettings::class.java) }
  val editorShowState: EditorShowState by lazy { stateHandler.getStateModel(EditorShowState::class.java) }
  val editorSaveState: EditorSaveState by lazy { stateHandler.getStateModel(EditorSaveState::class.java) }
  val compositionSettings: VideoCompositionSettings by lazy { stateHandler.getStateModel(VideoCompositionSettings::class.java) }

  val saveSettings: SaveSettings by lazy { stateHandler.getStateModel(SaveSettings::class.java) }

  override val estimatedMemoryConsumptionFactor: Float = 1F

  /**
   * The player is built on first initialize() and released through its own release() whenever the
   * holder is reset.
   */
  private val audioSourceHolder =
    ResettableLazy<AudioSourcePlayer>(
      onRelease = {
        it.release()
      },
      initializer = {
        AudioSourcePlayer(stateHandler, AudioCompositionPCMData(stateHandler), true, true)
      })


  private val compositionList: List<VideoPart>
    get() = compositionSettings.parts


  // Index of the texture in videoTextureBuffer that is drawn, the other one is preloaded.
  private var activeIndex: Int = 0
  /**
   * This is the part last loaded into the active buffer, so the same part is not loaded again on
   * every frame.
   */
  private var lastPosition: VideoPart? = null

  /**
   * This is the part last preloaded into the inactive buffer.
   */
  private var previousPosition: VideoPart? = null

  private var requestedTime: Long = 0L
  private fun isSavingVideo() = editorSaveState.isExporting()

  private var currentDuration: Long = 0L

  /**
   * When not exporting, this is the seek time. During export it is the counted frame duration
   * shifted by the trim start: a duration of 2000 with a trim start of 500 gives 3000.
   */
  val currentTime: Long
    get() {
      return if (!isSavingVideo()) {
        videoState.requestedSeekTime
      } else {
        currentDuration + trimSettings.clampedStartTime

      }
    }

  val activeBuffer: VideoPartTexture
    get() = videoTextureBuffer[activeIndex]

  /**
   * The index toggles with the low bit, so 0 gives 1 and 1 gives 0.
   */
  val inactiveBuffer: VideoPartTexture
    get() = videoTextureBuffer[(activeIndex + 1) and 1]

  /**
   * The trim start is subtracted only for a composition with no single video. A single video
   * contributes 0.
   */
  val trimOffset: Long
    get() = if (videoState.video == null) trimSettings.clampedStartTime else 0L

  open fun restartPlayback() {
    if (isRendering && !editorShowState.isStopped) {
      needsReset = false
      videoState.setPlaybackAllowed(true)
      videoState.setPresentationTime(0L)
      flagAsDirty()
    }
  }

  /**
   * The time is taken from the frame count and frame rate, not accumulated, so rounding never adds
   * up over a long export.
   */
  open fun advanceFrame() {
    if (!isRendering) return

    // The counter holds the frame shown, so each call moves on to the next one.
    currentDuration = VideoSource.framesDurationInNano(
      ++frameCounter,
      frameRate
    )
    flagAsDirty()
  }

  open fun resetFrameCounter() {
    if (!isRendering) return

    frameCounter = 0
    currentDuration = 0L
    needsReset = true
    flagAsDirty()
  }

  open fun updatePlaybackPosition() {
    updateAudioState(true)
    if (isRendering && !isSavingVideo()) {
      videoState.requestSeek(0L)
    }
  }

  /**
   * If the inactive buffer already holds the part, the indices are swapped and the preloaded frame
   * is reused. Only otherwise is the part loaded into the active buffer.
   */
  fun syncBufferToPosition(part: VideoPart) {
    // snap to next texture
    if (activeBuffer.validFrame != part && inactiveBuffer.validFrame == part) {
      setActiveIndex(activeIndex + 1)
    }

    if (activeBuffer.validFrame != part) {
      activeBuffer.setFrame(part)
    }
  }

  /**
   * Only the low bit is kept, so 2 becomes 0 and 3 becomes 1. An empty composition stores -1.
   */
  fun setActiveIndex(index: Int) {
    activeIndex = index
      .takeIf { compositionList.isNotEmpty() }
      ?.and(1)
      ?: -1
  }

  /**
   * This runs under the render lock so that doOperation cannot draw from a buffer being released.
   * Clearing texturesLoaded makes the next ready frame notify again.
   */
  fun resetTextures() {
    renderLock.withLock {
      activeBuffer.release()
      inactiveBuffer.release()
      texturesLoaded = false
    }
  }

  // Made on first use: the event handlers may reset them before the first setup.
  val videoTextureBuffer: Array<VideoPartTexture> by lazy { Array(2) { VideoPartTexture() } }


  /**
   * A player is created only on demand, outside headless rendering and export, and while the show
   * state is not stopped and the composition has parts. A stopped or empty state drops it. In any
   * other case an existing player keeps running.
   */
  fun updateAudioState(playOnDemand: Boolean = false) {
    val videoStopped = editorShowState.isStopped
    val empty = compositionList.isEmpty()

    if (playOnDemand && !isHeadlessRendered && !isSavingVideo() && !videoStopped && !empty) {
      audioSourceHolder.initialize()
    } else if (videoStopped || empty) {
      audioSourceHolder.reset()
    }

    audioSourceHolder.lock.withLock {
      audioSourceHolder.valueOrNull?.run {
        when {
          // Within the holder's lock, play while the video is started and not seeking; pause
          // during seeks; otherwise stop.
          videoState.isSeekable && !videoState.isSeeking && !isSavingVideo() -> if (!isPlaying) play()
          videoState.isSeeking -> pause()
          else -> stop()
        }
      }
    }
  }

  /**
   * doOperation sets this, and the frame, reset and restart methods do nothing until it is set.
   */
  private var isRendering = false

  /** Only a composition with parts renders; otherwise the source passes through. */
  override val isActive: Boolean
    get() = compositionList.isNotEmpty()

  private var frameCounter = 0
  /**
   * When set, this forces the export path to reload the active buffer even if the part has not
   * changed.
   */
  private var needsReset = true

  /**
   * The lock is fair, so release calls waiting on it are not starved by repeated renders.
   */
  private var renderLock = ReentrantLock(true)

  override fun doOperation(requested: ImageInfo): GlTexture? {
    val cl = compositionList

    if (cl.isEmpty()) {
      isRendering = false
      return null
    }

    return renderLock.withLock {
      // The first ready frame notifies the video and load states once, until resetTextures clears
      // the flag.
      if (!texturesLoaded && activeBuffer.isReady) {
        texturesLoaded = true
        videoState.onVideoReady()
        loadState.notifySourcePreloaded()
      }
      if (requested.isEmpty) {
        isRendering = true
        val video1FromComposition = videoState.video

        // Rounding to a multiple of 1000 makes near-equal requests resolve to the same part and
        // time.
        val localTime2Render = MathUtils.roundToMultiple(currentTime, 1000)
        // A single video stands for the whole timeline. Otherwise the part at the time is looked
        // up with looping, and trim is ignored while seeking so that trimmed regions can be
        // scrubbed.
        val video1 = video1FromComposition
          ?: compositionSettings.getPart(
            localTime2Render,
            loopPlayback = true,
            ignoreTrim = videoState.isSeeking
          )

        if (video1 == null) return null

        // This is the part after video1. When there is none it falls back to video1, and then
        // nothing is preloaded.
        val videoFrame2 = video1FromComposition ?: let {
          compositionSettings.getPart(
            localTime2Render, offset = 1,
            loopPlayback = true,
            ignoreTrim = videoState.isSeeking
          ) ?: video1
        }

        requestedTime = localTime2Render
        if (video1 != lastPosition) {
          syncBufferToPosition(video1)
          lastPosition = video1
        }

        // Preloading happens only for a distinct next part not already preloaded. The decoder is
        // positioned at the trim start in local time, but never before the part's own start.
        if (video1 != videoFrame2 && videoFrame2 != previousPosition) {
          if (inactiveBuffer.validFrame != videoFrame2) {
            inactiveBuffer.setFrame(videoFrame2)
          }

          val time2Sync: Long = maxOf(
            videoFrame2.startTime,
            videoFrame2.toLocalTime(trimOffset)
          )
          inactiveBuffer.setTime(time2Sync, false)
          previousPosition = videoFrame2
        }

        val localTime = video1.toLocalTime(localTime2Render)

        // The presentation time is measured from the trim start and snapped to a frame boundary.
        videoState.setPresentationTime(
          VideoSource.durationSnapToFrame(
            localTime2Render - trimOffset,
            frameRate
          )
        )

        activeBuffer.setTime(localTime, false)
      } else {
        // Export
        val part = compositionSettings.getPart(currentTime, loopPlayback = false)
        if (part != null) {
          isRendering = true
          // The source is reloaded on a part change or after a reset, such as following onRelease
          // or resetFrameCounter.
          if (part != lastPosition || needsReset) {
            needsReset = false
            activeBuffer.setFrame(part)
            lastPosition = part
          }

          // Playback stays allowed while the frame just before the local time exists, or while
          // later parts remain. A missing frame on the last part ends the export.
          videoState.setPlaybackAllowed(
            activeBuffer.hasFrameAt(part.toLocalTime(currentTime) - 1) || !part.isLast()
          )
          activeBuffer.setTime(part.toLocalTime(currentTime), false)


          videoState.setPresentationTime(currentDuration)
        } else {
          videoState.setPlaybackAllowed(false)
        }
      }

      resultTexture.setSize(requested.width, requested.height)

      resultTexture.apply {
        // Until the first frame is decoded, the result texture is only bound and unbound, and no
        // frame is drawn.
        if (requested.isEmpty && !activeBuffer.isReady) {
          try {
            bind(true, 0)
          } catch (e: Exception) {
            e.printStackTrace()
          } finally {
            unbind()
          }
        } else {
          // The request rectangle is mapped from source size onto the buffer's crop window. For a
          // 1000x500 source and a 1100x600 buffer cropped by 50 on every side, the window is
          // 50..1050 by 50..550, so the mapping is a shift by 50 at scale 1.
          val fromRect = PooledRect.obtain(requested.filter)
          // The request is in source coordinates, and the frame (without its crop) covers the
          // whole source.
          val sourceSize = loadState.getSourceSize()
          val transform = TransformMatrix.obtain()
          transform.setRectToRect(
            RectF(0f, 0f, sourceSize.width.toFloat(), sourceSize.height.toFloat()),
            with(activeBuffer) { RectF(cropLeft.toFloat(), cropTop.toFloat(), (width - cropRight).toFloat(), (height - cropBottom).toFloat()) },
            Matrix.ScaleToFit.FILL
          )
          transform.mapRect(fromRect)
          transform.recycle()

          drawTexture(activeBuffer, fromRect, requested.width, requested.height)

          fromRect.recycle()
        }
      }
      flagAsDirty()
      val texture: GlTexture = resultTexture
      // A texture still at its initial 1x1 size yields null.
      if (texture.height > 1 && texture.width > 1) {
        texture
      } else null
    }
  }

  val frameRate: Double
    get() {
      // Save settings that are not video settings give 1.0. An export rate of -1 means the
      // source's own rate, or 60 when the source has none.
      val exportFrameRate = (saveSettings as? VideoEditorSaveSettings)?.exportFrameRate ?: return 1.0
      val number: Number = if (exportFrameRate != -1) {
        exportFrameRate
      } else {
        loadState.videoSource?.fetchFormatInfo()?.frameRate
          ?: 60.0
      }
      return number.toDouble()
    }

  private var texturesLoaded = false


  /**
   * The frame counter resumes from the current presentation time, so an export continues where
   * playback stood.
   */
  override fun glSetup(): Boolean {
    val result = true
    // A headless export loads its source without the editor's events: the composition takes it here.
    compositionSettings.updateParts()
    currentDuration = videoState.presentationTime
    frameCounter = VideoSource.durationInNanoToFrame(currentDuration, frameRate)
    videoState.setPlaybackAllowed(true)

    updateAudioState(true)
    return result
  }

  inner class VideoPartTexture : GlTextureBuffer() {
    init {
      setFilter(GLES20.GL_LINEAR)
    }

    private var frame: VideoPart? = null
    /**
     * A part counts only while the buffer's texture still holds that part's source. A release or
     * another source makes it null.
     */
    val validFrame: VideoPart?
      get() = if (frame == null || frame?.source != texture) null else frame

    fun setFrame(part: VideoPart?) {
      frame = part
      if (part != null) {
        setVideo(part.source)
      }
    }

    /**
     * The frame is cleared after release so that validFrame can no longer report the released
     * part.
     */
    override fun release() {
      super.release()
      setFrame(null)
    }
  }

  val resultTexture: GlFrameBufferTexture by SetupInit {
    GlFrameBufferTexture(1, 1).apply {
      setFilter(GLES20.GL_LINEAR)
    }
  }

  /**
   * Only the decoders and audio are freed here, and the GL objects stay. Nothing is freed while
   * setup is still pending.
   */
  override fun onOperatorReleased() {
    if (needSetup) return

    audioSourceHolder.reset()
    activeBuffer.releaseDecoder()
    inactiveBuffer.releaseDecoder()
  }

  /**
   * Dropping the GL context state makes both buffers start fresh. needsReset makes the next export
   * frame reload its part.
   */
  override fun onRelease() {
    super.onRelease()

    audioSourceHolder.reset()
    activeBuffer.releaseGlContext()
    inactiveBuffer.releaseGlContext()
    needsReset = true
  }

  open fun refreshAudioState() {
    updateAudioState(false)
  }

  /**
   * Setting the active buffer to its own valid frame reloads that source, or clears the buffer
   * when the frame is no longer valid.
   */
  open fun refreshBufferAndAudio() {
    if (!isRendering || isSavingVideo()) return

    activeBuffer.setFrame(activeBuffer.validFrame)
    updateAudioState(false)
  }
}
