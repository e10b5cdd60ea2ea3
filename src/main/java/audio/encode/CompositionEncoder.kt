/*
 * Encodes GL-drawn frames into a video file, with an optional AAC track, by drawing into a video
 * codec's input surface and muxing what the codec outputs. The constructor sets things up in a
 * fixed order: muxer, video codec, EGL surface on the codec's input surface, encoders, orientation
 * hint, and then it starts the encoders. Callers then call start to bind the EGL surface, render
 * once per frame, stop to detach, and release to end input, drain both encoders, finish the muxer
 * and free the surface. Frame size comes from what the codec reports, not from the requested width
 * and height.
 */
package audio.encode

import app.events.StateHandler
import codec.CodecFactory
import drawing.GlDrawer
import geometry.PooledRect
import gl.GlRect
import gl.RenderPipeline
import ly.img.android.pesdk.utils.s_2
import ly.img.android.pesdk.utils.t_2
import media.CodecWrapper
import android.media.AudioFormat
import android.media.MediaFormat
import android.media.MediaMuxer
import android.net.Uri
import android.opengl.GLES20
import opengl.GlTexture
import java.io.IOException
import kotlin.math.roundToLong

class CompositionEncoder(
  private var stateHandler: StateHandler,
  private var outputUri: Uri,
  private var width: Int = 1280,
  private var height: Int = 720,
  private var frameRate: Int = 60,
  private var bitRate: Int,
  private var mimeType: String = MediaFormat.MIMETYPE_VIDEO_AVC,
  private var outputFormat: Int = MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4,
  private var startTimeUs: Long,
  private var endTimeUs: Long,
  private var iFrameInterval: Int = 2,
  private var skipAudio: Boolean = false,
  private var highQuality: Boolean = true,
) : Encoder {

  private var finished = false
  /**
   * Holds the last timestamp from render; the same value goes to the audio seek and to the EGL
   * presentation time.
   */
  private var presentationTimeUs = 0L
  /**
   * Counts rendered frames; it only affects output when render gets a negative time and the
   * timestamp must be derived.
   */
  private var frameCount = 0
  private val drawer: s_2<GlDrawer> = t_2.a(::GlDrawer)
  private val pipeline: s_2<RenderPipeline> = t_2.a(::RenderPipeline)
  private val renderer: s_2<GlRect> = t_2.a(::GlRect)
  private val audioFormat: MediaFormat
  private lateinit var muxer: MuxerWrapper
  private lateinit var eglHelper: EglWindowSurface
  private lateinit var videoEncoder: SourceAudioEncoder
  private var audioEncoder: PcmAudioEncoder? = null

  private var rotation = 0

  init {
    // Fixed stereo AAC at 44.1 kHz and 128 kbit/s; it is built every time but only used when
    // skipAudio is false.
    audioFormat = MediaFormat().apply {
      setString(MediaFormat.KEY_MIME, MediaFormat.MIMETYPE_AUDIO_AAC)
      setInteger(MediaFormat.KEY_SAMPLE_RATE, 44100)
      setInteger(MediaFormat.KEY_CHANNEL_COUNT, 2)
      setInteger(MediaFormat.KEY_CHANNEL_MASK, AudioFormat.CHANNEL_OUT_STEREO)
      setInteger(MediaFormat.KEY_BIT_RATE, 128000)
    }

    muxer = try {
      MuxerWrapper(
        outputUri,
        outputFormat,
      )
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
    // we might have different width & height from the videoWrapper
    val outputWidth = videoWrapper.width
    val outputHeight = videoWrapper.height

    width = outputWidth
    height = outputHeight

    // The pipeline's viewport uses the codec's actual frame size.
    getPipeline().setSize(0, 0, outputWidth, outputHeight)

    // Frames reach the encoder through this surface: GL draws into it through the EGL window
    // surface, and each swapBuffers hands one frame to the codec.
    val surface = codec.createInputSurface()
    eglHelper = EglWindowSurface(surface)

    videoEncoder = SourceAudioEncoder(
      muxer = muxer,
      codec = codec,
      startTimeUs = startTimeUs,
      endTimeUs = endTimeUs,
    )

    // With skipAudio set, audioEncoder stays null, and every later audio call is skipped by the
    // safe-call operator.
    if (!skipAudio) {
      val audioWrapper = CodecWrapper(audioFormat)
      audioEncoder = PcmAudioEncoder(
        stateHandler = stateHandler,
        muxer = muxer,
        codec = audioWrapper,
        startTimeUs = startTimeUs,
        endTimeUs = endTimeUs,
      )
    }
    this.rotation = videoWrapper.rotation
    // MediaMuxer accepts an orientation hint only before it starts, so the hint is set before the
    // encoders are started.
    muxer.setOrientation(rotation)

    videoEncoder.start()

    audioEncoder?.start()
  }

  fun throwFastTrimUnsupported(): Nothing {
    throw IllegalAccessException("Video Composition do not support fast trim.")
  }

  fun getDrawer() = drawer.a()

  fun getRenderer() = renderer.a()

  fun getPipeline() = pipeline.a()

  override fun start() {
    eglHelper.makeCurrent()
    getPipeline().start()
  }

  override fun stop() {
    eglHelper.presentFrame()
    getPipeline().stop()
  }

  override fun render(texture: GlTexture, timeNs: Long) {
    // The frame is cleared to opaque black first, so any area the draw leaves uncovered does not
    // show the previous frame.
    GLES20.glClearColor(0F, 0F, 0F, 1F)
    GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT or GLES20.GL_DEPTH_BUFFER_BIT)

    // without a timestamp, derive it from the frame rate and the frame count
    presentationTimeUs = if (timeNs < 0) {
      (1_000_000_000f / frameRate * frameCount).roundToLong()
    } else {
      timeNs
    }

    // Example: at 60 fps with frameCount 3 and no timestamp, the value is 1e9 / 60 * 3 =
    // 50,000,000; a non-negative timeNs is passed through unchanged.
    audioEncoder?.seek(presentationTimeUs)
    // Unrotated frames draw the texture straight through the drawer. Any other rotation goes
    // through the renderer, which draws the drawer into a unit rectangle turned by the negative
    // codec rotation.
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

    // The timestamp must be set before swapBuffers so that the frame handed to the codec carries
    // it.
    eglHelper.setPresentationTime(presentationTimeUs)

    frameCount++
    eglHelper.swapBuffers()
  }

  override fun getDurationUs(): Long {
    // Compositions have no fast-trim duration, so this always throws IllegalAccessException.
    return throwFastTrimUnsupported()
  }

  override fun release() {
    // Video input is ended and audio stopped before releaseComponents drains the encoders and
    // finishes the muxer.
    videoEncoder.signalEndOfInput()
    audioEncoder?.stop()

    releaseComponents()
  }

  override fun isFinished(): Boolean {
    return finished
  }

  // region [Components]
  fun initComponents() {
    // Replaces all three components with new instances through their setters.
    setDrawer(GlDrawer())
    setPipeline(RenderPipeline())
    setRenderer(GlRect())
  }

  fun releaseComponents() {
    // The encoders drain before muxer.finish stops the muxer. The EGL surface, which holds the
    // codec's input Surface, is released last.
    videoEncoder.requestDrain()
    audioEncoder?.requestDrain()
    muxer.finish()
    eglHelper.release()
  }
  // endregion

  // region [Getter / Setter]

  fun setDrawer(value: GlDrawer) {
    drawer.c(value)
  }

  fun setRenderer(value: GlRect) {
    renderer.c(value)
  }

  fun setPipeline(value: RenderPipeline) {
    pipeline.c(value)
  }
  // endregion

  companion object

}
