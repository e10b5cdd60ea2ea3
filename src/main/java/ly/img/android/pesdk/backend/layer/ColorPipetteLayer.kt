/*
 * Draws a loupe-style colour picker over the editor and moves it in response to touch. Its
 * position is kept in ColorPipetteState and is clamped to pipetteRect, the show-state rect
 * transformed by the last transform. Each frame it draws a ring in the smoothed sampled colour and
 * the state's latest bitmap clipped to an inner circle, then adds outlines and a crosshair. The
 * outlines turn dark or light from the target colour's luminance, with hysteresis. Touch input
 * records a drag start on dirty events, follows later moves with halfway smoothing, and jumps on a
 * quick double tap; every event asks the state to reset and redraws the UI.
 */
package ly.img.android.pesdk.backend.layer

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import app.events.StateHandler
import geometry.PooledRect
import ly.img.android.pesdk.backend.layer.base.ShowStateLayer
import ly.img.android.pesdk.backend.model.state.ColorPipetteState
import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.utils.ClampUtils.clamp
import ly.img.android.pesdk.utils.GeometryUtils
import ly.img.android.pesdk.utils.TouchTracker
import kotlin.math.round

class ColorPipetteLayer(stateHandler: StateHandler) : ShowStateLayer(stateHandler) {
  private val colorPipetteState: ColorPipetteState = stateHandler.getStateModel(ColorPipetteState::class.java)
  /**
   * A single permanent rect that the pipetteRect getter overwrites on every read, so a caller must
   * not keep it across reads.
   */
  private val pipetteRectBuffer: PooledRect = PooledRect.permanent()
  private val bitmapPaint = Paint().apply {
    isAntiAlias = true
    isFilterBitmap = true
  }
  private val xferPaint = Paint().apply {
    // SRC_IN keeps the bitmap only where the white inner disc was already drawn in the saved
    // layer, which cuts the bitmap to a circle.
    xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
    isAntiAlias = true
    isFilterBitmap = false
  }
  private val whitePaint = Paint().apply {
    isAntiAlias = true
    isFilterBitmap = true
  }

  /**
   * Its colour is replaced by the state's smoothColor on every draw.
   */
  private val circleFillPaint = Paint().apply {
    style = Paint.Style.FILL
    color = 0x66FFFFFF
    isAntiAlias = true
    isFilterBitmap = true
  }

  private val strokeThickPaint = Paint().apply {
    style = Paint.Style.STROKE
    strokeWidth = 2 * uiDensity

    isAntiAlias = true
    isFilterBitmap = true
  }
  private val strokeThinPaint = Paint().apply {
    style = Paint.Style.STROKE
    strokeWidth = 1 * uiDensity

    isAntiAlias = true
    isFilterBitmap = true
  }

  private var lightBackground = false

  override fun doRespondOnClick(event: TouchTracker) = false

  override fun isRelativeToCrop() = false

  val strokePaint: Paint
    get() = strokeThickPaint.apply {
      color = if (isLightBackground) 0x66000000 else 0x66FFFFFF
    }
  val pipetteRect: PooledRect
    get() = pipetteRectBuffer.also {
      showState.getTransformedRect(lastTransform, it)
      it.bottom -= 1f
      it.right -= 1f
      it.sort()
    }

  val thinStrokePaint: Paint
    get() = strokeThinPaint.apply {
      color = if (isLightBackground) 0x29000000 else 0x29FFFFFF
    }

  override fun setImageRect(rect: Rect) {
  }

  val isLightBackground: Boolean
    get() {
      val rgb = colorPipetteState.targetColor
      val r = Color.red(rgb)
      val g = Color.green(rgb)
      val b = Color.blue(rgb)
      // Rec. 709 luma scaled to 0..1. Pure white gives 1.0 (> 0.70), so the background turns
      // light. Mid grey 128 gives about 0.50, so the previous answer is kept.
      val d = round(0.2126f * r + 0.7152f * g + 0.0722f * b) / 255f
      // Two thresholds keep the contrast from flickering around a single cut-off
      if (!lightBackground && d > 0.70) {
        lightBackground = true
      } else if (lightBackground && d < 0.30) {
        lightBackground = false
      }
      return lightBackground
    }

  fun createPipetteRect(): PooledRect {
    // Pooled square with a side of 2 * INNER_RADIUS_DP dp, centred on the current position; the
    // caller must recycle it.
    return PooledRect.obtain(
        -INNER_RADIUS_DP * uiDensity,
        -INNER_RADIUS_DP * uiDensity,
        INNER_RADIUS_DP * uiDensity,
        INNER_RADIUS_DP * uiDensity
    ).apply { setCenter(colorPipetteState.positionX, colorPipetteState.positionY) }
  }

  override fun onActivated() {
    super.onActivated()
    // Runs before the clamp so that a missing position is first set to the centre of the visible
    // stage.
    initPosition(showState)
    val pipetteOffsetI = pipetteRect

    if (colorPipetteState.hasPosition()) {

      // Pulls a stored position back inside the current bounds, for example after the stage has
      // changed.
      colorPipetteState.setPosition(
          clamp(
              colorPipetteState.positionX,
              pipetteOffsetI.left,
              pipetteOffsetI.right
          ),
          clamp(
              colorPipetteState.positionY,
              pipetteOffsetI.top,
              pipetteOffsetI.bottom
          )
      )
    }
  }

  fun initPosition(editorShowState: EditorShowState) {
    if (!colorPipetteState.hasPosition()) {
      editorShowState.getVisibleStage(PooledRect.obtain()).run {
        colorPipetteState.setPosition(
            centerX(),
            centerY()
        )
        // The temporary visible-stage rect goes back to the pool here.
        recycle()
      }

    }
  }

  override fun onDrawUI(canvas: Canvas) {
    val active = colorPipetteState.isActiveLayer
    if (active) {

      // Drawing order: filled outer ring, then an offscreen layer with a white disc and the SRC_IN
      // bitmap, composited by restore, then thin rings and crosshair on top.
      createPipetteRect().run {

        canvas.drawCircle(centerX(), centerY(), OUTER_RADIUS_DP * uiDensity,
            circleFillPaint.apply {
              color = colorPipetteState.smoothColor
            }
        )

        canvas.saveLayer(this, bitmapPaint, Canvas.ALL_SAVE_FLAG)
        canvas.drawCircle(centerX(), centerY(), INNER_RADIUS_DP * uiDensity,
            whitePaint.apply {
              color = Color.WHITE
            })

        val bitmap = colorPipetteState.getLatestBitmap()
        if (bitmap != null) {
          canvas.drawBitmap(bitmap, null, this, xferPaint)
        }
        // Paired with getLatestBitmap and called even when that returned null.
        colorPipetteState.unlockReadBitmap()
        canvas.restore()

        canvas.drawCircle(centerX(), centerY(), INNER_RADIUS_DP * uiDensity, thinStrokePaint)
        canvas.drawCircle(centerX(), centerY(), OUTER_RADIUS_DP * uiDensity, thinStrokePaint)

        // Each crosshair tick runs from 2 dp to 5 dp away from the centre, which leaves the centre
        // pixel uncovered.
        val innerGap = 2 * uiDensity
        val innerMax = 3 * uiDensity + innerGap
        canvas.drawLine(centerX(), centerY() - innerGap, centerX(), centerY() - innerMax, strokePaint)
        canvas.drawLine(centerX(), centerY() + innerGap, centerX(), centerY() + innerMax, strokePaint)
        canvas.drawLine(centerX() - innerGap, centerY(), centerX() - innerMax, centerY(), strokePaint)
        canvas.drawLine(centerX() + innerGap, centerY(), centerX() + innerMax, centerY(), strokePaint)

        recycle()
      }
    }
  }

  private var pannedX: Float = 0.0f
  private var pannedY: Float = 0.0f
  private var lastTouchTime: Long = 0L

  override fun onMotionEvent(event: TouchTracker) {
    super.onMotionEvent(event)
    val screenEvent = event.previous
    val diff = screenEvent.computeDiff()

    val pipetteOffsetI = pipetteRect
    // A double tap counts only within 150 ms of the last dirty event and with less than 20 dp of
    // movement.
    var isDoubleTap = event.isDoubleTap()
        && 150 > System.currentTimeMillis() - lastTouchTime
        && 20 * uiDensity > GeometryUtils.distance(0f, 0f, diff.xDiff, diff.yDiff)

    if (isDoubleTap) {
      val first = screenEvent.getPoint(0)

      // Jumps to the first pointer minus the movement diff, clamped to the bounds.
      colorPipetteState.setPosition(
          clamp(
              first[0] - diff.xDiff,
              pipetteOffsetI.left,
              pipetteOffsetI.right
          ),
          clamp(
              first[1] - diff.yDiff,
              pipetteOffsetI.top,
              pipetteOffsetI.bottom
          )
      )

    } else if (event.isDirty()) {
      pannedX = colorPipetteState.positionX   // Start Value for Dragging
      pannedY = colorPipetteState.positionY   // Start Value for Dragging
      // Start of the double-tap time window.
      lastTouchTime = System.currentTimeMillis()

    } else {

      // The target is the drag start plus the total movement. When it passes an edge,
      // pannedX/pannedY move by the overshoot so that reversing reacts at once. With left = 10,
      // pannedX = 50 and diff = -60: x = -10, pannedX becomes 70 and x becomes 10; a later diff of
      // -50 gives 20.
      var x = this.pannedX + diff.xDiff
      var y = this.pannedY + diff.yDiff

      if (pipetteOffsetI.left > x) {
        pannedX += (pipetteOffsetI.left - x)
        x = pipetteOffsetI.left
      }

      if (pipetteOffsetI.right < x) {
        pannedX += (pipetteOffsetI.right - x)
        x = pipetteOffsetI.right
      }

      if (pipetteOffsetI.top > y) {
        pannedY += (pipetteOffsetI.top - y)
        y = pipetteOffsetI.top
      }

      if (pipetteOffsetI.bottom < y) {
        pannedY += (pipetteOffsetI.bottom - y)
        y = pipetteOffsetI.bottom
      }


      // Moves halfway toward the target on each event: current 100 and target 140 give 120.
      colorPipetteState.setPosition(
          0.5f * x + 0.5f * colorPipetteState.positionX,
          0.5f * y + 0.5f * colorPipetteState.positionY
      )
    }
    colorPipetteState.requestReset()
    // Both pooled objects are recycled here and not used after this point.
    diff.recycle()
    screenEvent.recycle()
    postInvalidateUi()
  }

  companion object {
    const val INNER_RADIUS_DP = 45
    const val OUTER_RADIUS_DP = 53
  }
}
