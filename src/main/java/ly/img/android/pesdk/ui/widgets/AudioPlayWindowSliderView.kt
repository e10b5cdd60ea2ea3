package ly.img.android.pesdk.ui.widgets

import pooling.PoolScope as ObjectPool
import geometry.PooledRect
import ui.state.StateView
import res.AudioIcons
import res.AudioStrings

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.os.SystemClock
import android.util.AttributeSet
import android.view.MotionEvent

import java.util.concurrent.TimeUnit
import java.util.concurrent.locks.ReentrantLock

import kotlin.concurrent.thread
import kotlin.concurrent.withLock
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.roundToInt
import kotlin.math.roundToLong

import ly.img.android.pesdk.backend.decoder.AudioSource
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.state.AudioOverlaySettings
import ly.img.android.pesdk.backend.model.state.TrimSettings
import ly.img.android.pesdk.backend.model.state.VideoState
import ly.img.android.pesdk.utils.GeometryUtils
import ly.img.android.pesdk.utils.ClampUtils as NumberUtils
import ly.img.android.pesdk.utils.PcmAudioData
import ly.img.android.pesdk.utils.ThreadUtils
import ly.img.android.pesdk.utils.TouchTracker
import ly.img.android.pesdk.utils.convert

/**
 * Custom view to trim audio tracks.
 *
 * @param context Required context for view inflation
 * @param attrs   Optional attributes to customize the view
 */
class AudioPlayWindowSliderView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : StateView(context, attrs, defStyleAttr) {

    /** The left trimmer handle bitmap. */
    private var leftBitmap: Bitmap? = null

    /** The right trimmer handle bitmap. */
    private var rightBitmap: Bitmap? = null

    /** The loaded audio source to show as waveform */
    private var audioDecoder: PcmAudioData? = null

    /** The bubble view of the spinner to handle trimming the audio. Might be null. */
    private var touchMarker: SpeechBubbleView? = null

    /*
     * -------------------------------------------- State Properties --------------------------------------------
     */

    private val audioOverlaySettings by lazy { stateHandler.getStateModel(AudioOverlaySettings::class.java) }
    private val trimSettings by lazy { stateHandler.getStateModel(TrimSettings::class.java) }
    private val videoState by lazy { stateHandler.getStateModel(VideoState::class.java) }

    /*
     * -------------------------------------------- Trimmer Properties
     * --------------------------------------------
     */

    /**
     * Holds the extracted sample data of the current audio file loaded into
     * [.audioSource].
     */
    private var waveformSamples = ShortArray(1)

    /** This [ReentrantLock] proofs that no source is loaded at the same time. */
    private val sourceLock = ReentrantLock()

    /** This [ReentrantLock] proofs that only one [waveformThread] is running at the same time. */
    private val waveformLock = ReentrantLock()

    /**
     * Width in pixels of the area in which the audio is selectable for trimming.
     */
    private val audioSelectionAreaSize: Float
        get() = width * PROGRESS_AREA_WITH

    /** Allowed scroll range in milliseconds, used to clamp the dragging. */
    private val timeOffsetBuffer = floatArrayOf(0f, 0f)

    val audioSource: AudioSource?
        get() = audioDecoder?.audioSource

    /** Duration of the current [.audioDecoder]. */
    private var durationNanoseconds: Long = 1L

    /**
     * The relation of nanoseconds per pixel.
     */
    private val nanosecondsPerPixel: Float
        get() = (trimSettings.remainingDuration / audioSelectionAreaSize).coerceAtLeast(10000f)

    /**
     * The relation of milliseconds per pixel.
     */
    private val millisecondsPerPixel: Float
        get() = nanosecondsPerPixel / 1000000

    /** The x axis absolute offset. For centering the trimmer. */
    private val startOffsetInPixel: Float
        get() = (width - width * PROGRESS_AREA_WITH) / 2f - audioOverlaySettings.startInNanoseconds / nanosecondsPerPixel

    /** The peak amplitude of the current [.waveformSamples]. */
    private var peakAmplitude = 500

    /** Number of waveform samples per nanosecond. */
    private var sampleScale = 0.0000001

    /** Audio layer trim start in nanoseconds. */
    private var startInNanoseconds: Long
        get() = audioOverlaySettings.startInNanoseconds
        set(value) {
            // Start may range from -remainingDuration to audioDuration. A negative start delays
            // the audio by up to one full trim window.
            audioOverlaySettings.startInNanoseconds = NumberUtils.clampLong(value, -trimSettings.remainingDuration, audioOverlaySettings.getAudioDuration())
        }

    /** Dragging offset of the spinner. */
    private var dragStartOffset = 0f

    /**
     * A [Paint] object to draw the bitmap resources.
     */
    private val bitmapPaint = Paint().apply {
        isFilterBitmap = true
    }

    /**
     * A [Paint] object to draw the waveform lines.
     */
    private val waveformPaint = Paint().apply {
        color = colorFuture
        strokeCap = Paint.Cap.ROUND
        // strokeWidthDp is read once per view, so later changes affect only new views.
        strokeWidth = strokeWidthDp * density
        isAntiAlias = true
    }

    /*
     * -------------------------------------------- Initialize
     * --------------------------------------------
     */
    init {
        // Load the handle bitmaps in the background
        thread {
            leftBitmap = ImageSource.create(AudioIcons.LEFT_HANDLE).bitmap
            rightBitmap = ImageSource.create(AudioIcons.RIGHT_HANDLE).bitmap
        }

        // Without this, onDraw may not be called.
        setWillNotDraw(false)
    }

    /*
     * -------------------------------------------- Commons
     * --------------------------------------------
     */

    private fun formatTime(timeInNano: Long): String {
        // Whole seconds are split by 60. For example, 125 s gives 2 and 5. The sign is prefixed
        // separately because abs drops it.
        val absDuration = abs(timeInNano.convert(TimeUnit.NANOSECONDS, TimeUnit.SECONDS))
        val seconds = absDuration / 60
        val milliseconds = abs(absDuration - seconds * 60)
        val stringBuilder = StringBuilder()
        if (timeInNano < 0L) {
            stringBuilder.append("- ")
        }
        stringBuilder.append(resources
                .getString(AudioStrings.durationFormat,
                        seconds,
                        milliseconds))
        return stringBuilder.toString()
    }

    /**
     * Convert the x value into nanoseconds with using the current
     * configuration.
     */
    fun xToNanoseconds(x: Float): Long {
        // Inverse of nanosecondsToX. The left edge of the selection area maps to
        // startInNanoseconds. Example: width 900, area 600, 1e7 ns per pixel, start 2e9 gives an
        // offset of -50, so x=150 gives 2e9.
        return ((x - startOffsetInPixel) * nanosecondsPerPixel).roundToLong()
    }

    fun nanosecondsToX(time: Long): Float {
        return startOffsetInPixel + time / nanosecondsPerPixel
    }

    fun nanosecondsToSampleIndex(nanosecondsTime: Long): Int {
        // sampleScale is samples per nanosecond. At 10 samples per second it is 1e-8, so 2 s maps
        // to index 20.
        return (nanosecondsTime * sampleScale).roundToInt()
    }

    /**
     * Obtains the centered rect of the selection area, optionally from the given pool.
     */
    fun obtainSelectionArea(pool: ObjectPool? = null): PooledRect {
        // Fixed height of 46 dp; width is PROGRESS_AREA_WITH of the view width.
        val rect = PooledRect.obtainIn(pool, 0f, 0f, audioSelectionAreaSize, 46 * density)
        rect.offsetTo((width - rect.width()) / 2f, (height - rect.height()) / 2f)
        return rect
    }

    /**
     * Loads the audio source of the current audio overlay.
     */
    fun syncAudioSourceFromSettings() {
        setAudioSource(audioOverlaySettings.audioOverlay?.audioSource)
    }

    /** Updates the view. */
    fun invalidateWaveform() {
        postInvalidate()
    }

    /*
     * -------------------------------------------- Override
     * --------------------------------------------
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        syncAudioSourceFromSettings()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val selectionArea = obtainSelectionArea()
        if (audioSource != null && nanosecondsPerPixel > 0) {
            val width = width
            val samples = waveformSamples
            val halfViewHeight = selectionArea.centerY()
            // Maps peakAmplitude to half the area height, so the loudest sample fills the area.
            val scaleY = (selectionArea.height() / 2) / peakAmplitude

            // Playback time plus the audio start gives the playhead position in audio time.
            val currentPositionX = nanosecondsToX(videoState.presentationTime + audioOverlaySettings.startInNanoseconds)
            // Time between two lines, one waveformStepDp apart. For example, 7 dp at density 2 and
            // 1e7 ns per pixel gives 1.4e8 ns.
            val resolution = (nanosecondsPerPixel * waveformStepDp * density).toLong()

            // A zero step would never advance time, so drawing is skipped instead.
            if (resolution > 0L) {
                val firstResolutionOffset = xToNanoseconds(0f)
                val lastResolutionOffset = xToNanoseconds(width.toFloat())
                // Snaps the first line to a multiple of resolution, so lines stay at fixed audio
                // times while scrolling instead of shifting with every pixel.
                var time = firstResolutionOffset - firstResolutionOffset % resolution
                while (time < lastResolutionOffset) {
                    val x = nanosecondsToX(time)

                    waveformPaint.color = when {
                        x < selectionArea.left -> colorOutOfSelection
                        x > selectionArea.right -> colorOutOfSelection
                        x < currentPositionX -> colorPlayed
                        else -> colorFuture
                    }

                    // Indices outside the samples draw a stub of height 1. This covers times
                    // before the start, after the end, and samples not yet loaded.
                    val lineHeight = (samples.getOrNull(nanosecondsToSampleIndex(time))?.toFloat()
                            ?: 1f) * scaleY
                    canvas.drawLine(x, halfViewHeight - lineHeight, x, halfViewHeight + lineHeight,
                            waveformPaint)
                    time += resolution
                }
            }
        }

        // Right and left handle
        leftBitmap?.let { canvas.drawBitmap(it, selectionArea.left, (height.toFloat() - it.height) / 2f, bitmapPaint) }
        rightBitmap?.let { canvas.drawBitmap(it, selectionArea.right - it.width, (height.toFloat() - it.height) / 2f, bitmapPaint) }
        // Returns the rect to its pool; it must not be used afterwards.
        selectionArea.recycle()
    }

    override fun onTouchEvent(rawEvent: MotionEvent): Boolean {
        // Tracker and diff objects are collected here and recycled together after
        // super.onTouchEvent returns.
        val pool = ObjectPool.acquire()
        val touch = TouchTracker.obtain(rawEvent).also {
            pool.add(it)
        }
        if (touch.isDirty) {
            // Seeking stays active from here until action up, so the preview follows the drag.
            videoState.startSeek(false)

            // Upper drag bound in ms is the audio length minus the trim window; the lower bound
            // stays 0. For example, 30 s of audio with a 10 s window gives 20000.
            timeOffsetBuffer[1] = ((durationNanoseconds - trimSettings.remainingDuration) / 1000000).toFloat()
            // Converts the current start into the offset space used by clampOffset, so later diffs
            // are applied on the same scale.
            dragStartOffset = GeometryUtils.reverseClampOffset((startInNanoseconds / 1000000).toFloat(), timeOffsetBuffer, scrollRangeDp * density * millisecondsPerPixel, true)

            touchMarker = SpeechBubbleView.create(this, "").apply {
                obtainSelectionArea(pool).let {
                    // The bubble sits at the left edge, 28 dp above the area's center.
                    positionAt(it.left, it.centerY() - 28 * density)
                }
            }
        } else if (touch.isActionUp) {
            // On release the video seeks to the clamped trim start.
            videoState.requestSeek(trimSettings.clampedStartTime)
            videoState.stopSeek()

            touchMarker?.detach()
            touchMarker = null
        } else {
            val diff = touch.computeDiff().also {
                pool.add(it)
            }

            // Dragging right lowers the start, so the audio moves with the finger. The clamped ms
            // value is converted back to ns.
            startInNanoseconds = (GeometryUtils.clampOffset(dragStartOffset - diff.xDiff * millisecondsPerPixel, timeOffsetBuffer, scrollRangeDp * density * millisecondsPerPixel, true) *
                    1000000).roundToLong()
            touchMarker?.showText(formatTime(startInNanoseconds))
        }

        return super.onTouchEvent(rawEvent).also { pool.recycle() }
    }

    /**
     * Sets the audio source whose waveform is shown.
     */
    fun setAudioSource(source: AudioSource?) {
        // Serializes source switches. An equal source skips reloading.
        sourceLock.withLock {
            val currentAudioSource = audioDecoder?.audioSource

            if (currentAudioSource != source) {
                val formatInfo = source?.fetchFormatInfo()
                if (formatInfo != null) {
                    audioDecoder = PcmAudioData(source, false)
                    durationNanoseconds = formatInfo.durationInNanoseconds
                } else {
                    audioDecoder = null
                    // Duration 1 instead of 0 marks a missing source and is skipped by the
                    // waveform build.
                    durationNanoseconds = 1
                }

                // Every change, including to null, rebuilds the waveform; with no decoder the
                // samples are reset.
                waveformThread.start()
            }

        }
    }

    private val waveformThread = object : ThreadUtils.Task("updateWaveForm" + System.identityHashCode(null)) {
        override fun run() {
            // Only one waveform build runs at a time.
            waveformLock.withLock {
                val currentAudioDecoder = audioDecoder
                if (currentAudioDecoder == null || audioSource == null
                        || videoState.videoDuration < trimSettings.minimalVideoLength) {
                    waveformSamples = ShortArray(1)
                    postInvalidate()
                    return
                }

                // Width can be 0 before layout. Layout is requested on the main thread up to 10
                // more times, stopping early once the view is detached.
                var retry = 10
                var viewWidth: Int
                do {
                    viewWidth = ThreadUtils.syncWithMainThread<Int> {
                        requestLayout()
                        width
                    }
                } while (attached && viewWidth <= 0 && retry-- > 0)

                if (viewWidth <= 0) {
                    waveformSamples = ShortArray(1)
                    return
                }

                val formatInfo = (audioSource ?: return).fetchFormatInfo() ?: return
                // Durations of 1 ns or less, such as the placeholder set for sources without
                // format info, are skipped.
                formatInfo.durationInNanoseconds.takeIf { it > 1 }?.let { duration ->

                    val durationSec = duration.convert(TimeUnit.NANOSECONDS, TimeUnit.SECONDS).toInt()

                    // Samples per second, one per waveform step at the current zoom, never below
                    // 10. For example, 1e7 ns per pixel is 100 px/s; with a 14 px step that gives
                    // 7, raised to 10.
                    val resolution = ((1000000000 / nanosecondsPerPixel) / (waveformStepDp * density)).roundToInt().coerceAtLeast(10)

                    // Sized from whole seconds only, so samples for a fractional final second are
                    // not stored.
                    val waveformSamples = ShortArray((durationSec * resolution).coerceAtLeast(0))
                    // Each read fills one tenth of a second's samples, at least 2.
                    val sampleBuffer = ShortArray((resolution / 10).coerceAtLeast(2))
                    sampleScale = resolution.toDouble() / 1000000000
                    // Published before filling so onDraw can show the partially loaded waveform.
                    this@AudioPlayWindowSliderView.waveformSamples = waveformSamples

                    var accumulateTimeout = SystemClock.uptimeMillis() + UPDATE_DELAY
                    // Starting at 500 keeps quiet audio from being stretched to the full area
                    // height.
                    peakAmplitude = 500
                    val samplesTotal = PcmAudioData.timeToIndex(duration, resolution)
                    var frameOffset = 0L
                    var samplePosition = 0

                    while (frameOffset < samplesTotal) {
                        // readData returns the next frame offset; the loop ends once it reaches
                        // samplesTotal.
                        frameOffset = currentAudioDecoder.readData(
                                sampleBuffer,
                                frameOffset,
                                resolution,
                                1
                        )

                        if (samplePosition < waveformSamples.lastIndex) {
                            for (sampleIndex in 0 until sampleBuffer.size) {
                                val data = sampleBuffer[sampleIndex].toInt()
                                val absValue = abs(data)
                                if (samplePosition > waveformSamples.lastIndex) {
                                    break
                                }

                                // Stored values are at least MIN_AMPLITUDE, so silence still draws
                                // a visible stub.
                                waveformSamples[samplePosition] = max(absValue, MIN_AMPLITUDE).toShort()
                                peakAmplitude = max(absValue, peakAmplitude)
                                samplePosition++
                            }
                        }

                        if (accumulateTimeout >= SystemClock.uptimeMillis()) {
                            // Stops early when another source was set or the view was detached.
                            if (currentAudioDecoder != audioDecoder || !attached) {
                                currentAudioDecoder.release()
                                return
                            }

                            postInvalidate()
                            accumulateTimeout = SystemClock.uptimeMillis() + UPDATE_DELAY
                        }
                    }

                    postInvalidate()
                    // The decoder is released only after a complete read.
                    currentAudioDecoder.release()
                }
            }
        }
    }

    companion object {
        /** The share of the view width that is used by the audio selection area. */
        @JvmField
        var PROGRESS_AREA_WITH = 0.6666667f

        /** The step of the waveform lines. */
        @JvmField
        var waveformStepDp = 7f

        /** The color of the free audio area. */
        @JvmField
        var colorFuture = -0x1

        /** The color of the already played audio area. */
        @JvmField
        var colorPlayed = -0xd98803

        /** The color of the audio outside of the selection area. */
        @JvmField
        var colorOutOfSelection = -0x9f9fa0

        /** The minimal amplitude of the waveform samples. */
        private const val MIN_AMPLITUDE = 1

        /** Interval in milliseconds between redraws while the waveform is loading. */
        private const val UPDATE_DELAY = 100L

        /** Scroll range in DP */
        @JvmField
        var scrollRangeDp = 10f

        /** stroke width in DP */
        @JvmField
        var strokeWidthDp = 3f
    }
}
