/*
 * Draws the video's time line as a grey track with a white segment between two thumbs at the trim
 * start and end, placing each time by its share of the video duration. A touch picks the nearer
 * thumb. Each move writes the touch's time into the start or end time of TrimSettings and redraws.
 * Lifting or cancelling reports the thumb to onDragFinished and clears the drag.
 */
package ly.img.android.pesdk.ui.widgets

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import app.events.StateHandler
import app.events.StateHandlerOwner
import ly.img.android.pesdk.backend.model.state.TrimSettings
import ly.img.android.pesdk.backend.model.state.VideoState
import kotlin.math.abs

/**
 * The video's time line with the trimmed range between a start and an end thumb. Dragging a thumb
 * moves the trim start or end of TrimSettings.
 */
class TrimSlider @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : View(context, attrs, defStyle), StateHandlerOwner {

    enum class DraggingThumb { NONE, START, END }

    override val stateHandler: StateHandler? by lazy { StateHandler.findInViewContext(context) }

    private val trimSettings by lazy { TrimSliderTrimSettingsGetter(this)() as TrimSettings }
    private val videoState by lazy { TrimSliderVideoStateGetter(this)() as VideoState }

    /** Told the thumb when a drag ends. */
    var onDragFinished: (DraggingThumb) -> Unit = TrimSliderNoOpListener

    private var dragging = DraggingThumb.NONE
    private val density = resources.displayMetrics.density
    private val thumbRadius = 8 * density
    private val trackPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = 0xFF555555.toInt(); strokeWidth = 4 * density }
    private val rangePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = 0xFFFFFFFF.toInt(); strokeWidth = 4 * density }

    private val duration get() = videoState.videoDuration

    /**
     * Thumb centres stay one thumb radius inside each edge. With width 216 px, radius 8 and
     * duration 10000, time 5000 gives 8 + 200 × 0.5 = 108. A zero duration puts every time at the
     * left end.
     */
    private fun timeToX(time: Long): Float =
        thumbRadius + (width - 2 * thumbRadius) * if (duration > 0) time.toFloat() / duration else 0f

    /**
     * This is the inverse of timeToX, clamped so that touches past either end give 0 or the full
     * duration; x 108 gives 5000 in that example.
     */
    private fun xToTime(x: Float): Long =
        (((x - thumbRadius) / (width - 2 * thumbRadius)).coerceIn(0f, 1f) * duration).toLong()

    fun refresh() = invalidate()

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val y = height / 2f
        canvas.drawLine(thumbRadius, y, width - thumbRadius, y, trackPaint)
        val startX = timeToX(trimSettings.clampedStartTime)
        val endX = timeToX(trimSettings.endTimeOrDuration)
        canvas.drawLine(startX, y, endX, y, rangePaint)
        canvas.drawCircle(startX, y, thumbRadius, rangePaint)
        canvas.drawCircle(endX, y, thumbRadius, rangePaint)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                val toStart = abs(event.x - timeToX(trimSettings.clampedStartTime))
                val toEnd = abs(event.x - timeToX(trimSettings.endTimeOrDuration))
                // Ties go to the start thumb, so where both thumbs overlap, a drag moves the
                // start.
                dragging = if (toStart <= toEnd) DraggingThumb.START else DraggingThumb.END
            }
            MotionEvent.ACTION_MOVE -> when (dragging) {
                DraggingThumb.START -> trimSettings.startTime = xToTime(event.x)
                DraggingThumb.END -> trimSettings.endTime = xToTime(event.x)
                // A move with no recorded down is not handled and skips the redraw.
                DraggingThumb.NONE -> return false
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                // The thumb is reported before dragging is reset, so the listener learns which
                // thumb was released.
                onDragFinished(dragging)
                dragging = DraggingThumb.NONE
            }
        }
        invalidate()
        return true
    }
}
