/*
 * Encodes rendered frames to a video file and, when the source has audio, re-encodes that audio
 * alongside, using the same chain of codec surface, EGL and muxer as the composition encoder. The
 * audioOnly flag chooses the mode. When it is set, the constructor opens a video decoder on the
 * source and adds tracks without starting the encoders, render does nothing, and getDurationUs
 * pulls samples up to the end time. When it is unset, frames arrive through render and the
 * encoders are started. In both modes, release ends video input, drains, finishes the muxer and
 * frees the EGL surface.
 */
package audio.encode

import codec.CodecFactory
import drawing.GlDrawer
import geometry.PooledRect
import gl.GlRect
import gl.RenderPipeline
import media.CodecWrapper
import ly.img.android.pesdk.backend.decoder.AudioSource
import ly.img.android.pesdk.backend.decoder.VideoSource
import ly.img.android.pesdk.backend.decoder.audio.NativeAudioDecoder
import ly.img.android.pesdk.backend.decoder.video.NativeVideoDecoder
import opengl.GlTexture
import android.media.MediaFormat
import android.media.MediaMuxer
import android.net.Uri
import android.opengl.GLES20
import java.io.IOException
import kotlin.math.roundToLong

class VideoSourceEncoder(
  source: VideoSource? = null,
  private var outputUri: Uri,
  private var rotation: Int = 0,
  private var width: Int = 1280,
  private var height: Int = 720,
  private var frameRate: Int = 30,
  private var bitRate: Int,
  private var mimeType: String = MediaFormat.MIMETYPE_VIDEO_AVC,
  private var outputFormat: Int = MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4,
  private var startTimeUs: Long,
  private var endTimeUs: Long,
  private var iFrameInterval: Int = 2,
  private val audioOnly: Boolean = false,
  skipAudio: Boolean = false,
  private var highQuality: Boolean = false,
) : Encoder {

  private var lastPresentationTimeUs = 0L
  private var frameIndex = 0
  /**
   * Each GL helper is built on first use; the constructor forces the pipeline early through
   * setSize.
   */
  private val drawer: Lazy<GlDrawer> = lazy(::GlDrawer)
  private val pipeline: Lazy<RenderPipeline> = lazy(::RenderPipeline)
  private val renderer: Lazy<GlRect> = lazy(::GlRect)
  private lateinit var muxer: MuxerWrapper
  private lateinit var eglHelper: EglWindowSurface
  private lateinit var videoEncoder: SourceAudioEncoder
  private var audioEncoder: SourceAudioEncoder? = null

  private fun getDrawer() = drawer.value

  private fun getRenderer() = renderer.value

  private fun getPipeline() = pipeline.value

  private fun releaseComponents() {
    videoEncoder.requestDrain()
    audioEncoder?.requestDrain()
    muxer.finish()
    eglHelper.release()
  }

  override fun start() {
    eglHelper.makeCurrent()
    getPipeline().start()
  }

  override fun stop() {
    eglHelper.presentFrame()
    GLES20.glClearColor(0F, 0F, 0F, 1F)
    GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT)
    getPipeline().stop()
  }

  override fun render(texture: GlTexture, timeNs: Long) {
    // In audioOnly mode isFinished is always true, so every frame is ignored.
    if (isFinished()) return
    // without a timestamp, derive it from the frame rate and the frame index
    val presentationTimeUs = if (timeNs < 0) {
      (1_000_000_000f / frameRate * frameIndex).roundToLong()
    } else {
      timeNs
    }

    // Example: at 30 fps with frameIndex 3 and no timestamp, 1e9 / 30 * 3 rounds to 100,000,000 in
    // float arithmetic.
    lastPresentationTimeUs = presentationTimeUs

    // Audio is encoded up to this frame's timestamp before the frame is drawn, so the two tracks
    // advance together.
    audioEncoder?.encodeUntil(presentationTimeUs)

    // Rotation follows the same path as the composition encoder: direct drawing at 0, and
    // otherwise a unit rectangle turned by the negative rotation.
    when (rotation) {
      0 -> {
        getDrawer().apply {
          onDrawStart()
          setTexture(texture)
          onDrawEnd()
        }
      }

      else -> {
        val renderer = getRenderer()
        val pooledRect = PooledRect.obtain(0, 0, 1, 1)
        renderer.drawInto(
          pooledRect,
          width = 1, height = 1,
          rotation = -rotation.toFloat(),
        )
        val drawer = getDrawer()
        renderer.drawable = drawer
        drawer.setTexture(texture)
        renderer.onDrawEnd()
        renderer.finishDraw()
      }
    }

    eglHelper.setPresentationTime(lastPresentationTimeUs)

    frameIndex++
    eglHelper.swapBuffers()
  }

  override fun getDurationUs(): Long {
    return try {
      val videoUs = videoEncoder.pullSample(endTimeUs)
      // Audio is pulled 100,000 past the end time. Missing audio counts as -1, and the result is
      // the larger value, never below -1. For example, video at 5,000,000 with no audio returns
      // 5,000,000.
      val audioUs = audioEncoder?.pullSample(endTimeUs + 100000) ?: -1L
      Math.max(videoUs, audioUs).coerceAtLeast(-1L)
    } catch (e: IllegalStateException) {
      throw IllegalStateException()
    }
  }

  override fun release() {
    // Only video input gets an end signal; audio goes straight to draining in releaseComponents.
    videoEncoder.signalEndOfInput()
    releaseComponents()
  }

  override fun isFinished(): Boolean {
    // Returns audioOnly, which fixes the mode for the whole life of the object.
    return audioOnly
  }

  companion object {}

  init {
    var videoDecoder: NativeVideoDecoder? = null
    // Audio is read only when it is not skipped and a source exists; a failure while creating it
    // is printed and treated as no audio.
    val audioSource: AudioSource? = if (!skipAudio && source != null) {
      try {
        AudioSource.create(source)
      } catch (e: Exception) {
        e.printStackTrace()
        null
      }
    } else {
      null
    }

    // The direct video decoder is only made in audioOnly mode. It seeks with startTimeUs / 1000,
    // so 2,500,000 becomes 2,500, and a failure leaves videoDecoder null.
    if (isFinished() && source != null) {
      try {
        val decoder = NativeVideoDecoder(source)
        decoder.seekTo(startTimeUs / 1000, 0)
        videoDecoder = decoder
      } catch (e: Exception) {
        e.printStackTrace()
      }
    }

    muxer = try {
      MuxerWrapper(outputUri, outputFormat)
    } catch (e: IOException) {
      throw RuntimeException("MediaMuxer creation failed", e)
    }

    val videoWrapper = CodecFactory.createVideoCodec(
      width = width,
      height = height,
      bitRate = bitRate,
      frameRate = frameRate,
      interval = iFrameInterval,
      mimeType = mimeType,
      useHardware = highQuality,
    )
    val codec = videoWrapper.codec()

    // Width and height follow what the codec reports, which can differ from the requested size.
    width = videoWrapper.width
    height = videoWrapper.height
    pipeline.value.setSize(0, 0, videoWrapper.width, videoWrapper.height)
    val surface = codec.createInputSurface()
    eglHelper = EglWindowSurface(surface)

    videoEncoder = SourceAudioEncoder(muxer, codec, startTimeUs, endTimeUs, decoder = videoDecoder)

    // An audio encoder exists only when the source really has an audio track; it writes into the
    // same MuxerWrapper.
    if (audioSource != null && audioSource.hasAudio()) {
      val audioWrapper = CodecWrapper(audioSource)
      val audioCodec = audioWrapper.codec()
      val audioDecoder = NativeAudioDecoder(audioSource)

      audioEncoder = SourceAudioEncoder(muxer, audioCodec, startTimeUs, endTimeUs, audioDecoder)
    }

    // In audioOnly mode, the orientation comes from the constructor's rotation and tracks are
    // added directly. Otherwise the codec's rotation is used and the encoders are started. In both
    // cases the hint comes first, since MediaMuxer rejects it once started.
    if (isFinished()) {
      muxer.setOrientation(rotation)
      videoEncoder.addTrack()
      audioEncoder?.addTrack()
    } else {
      this.rotation = videoWrapper.rotation
      muxer.setOrientation(rotation)
      videoEncoder.start()
      audioEncoder?.start()
    }
  }

}
