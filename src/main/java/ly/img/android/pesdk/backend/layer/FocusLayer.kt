/*
 * Draws a fading outline for the radial, mirrored and linear focus modes and turns touch gestures
 * into changes of the focus position, angle and two radii. The focus is stored in FocusSettings as
 * normalized source values. Two TransformedVector objects, screenFocus and editFocus, map it to
 * screen pixels through lastTransform and the source rect, which updateScreenFocus refreshes
 * before every draw and every touch. On a dirty touch event the layer resets screenFocus from the
 * settings and hit-tests which handle was grabbed; on the following events it applies the gesture
 * diff to editFocus and writes the result back with configure. A press shows the outline at full
 * strength, and a release starts a delayed fade to zero.
 */
package ly.img.android.pesdk.backend.layer

import android.animation.ValueAnimator
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.view.MotionEvent
import utils.ColorUtils
import app.events.StateHandler
import geometry.PooledRect
import geometry.TransformMatrix
import app.license.AppContextProvider
import ly.img.android.pesdk.backend.layer.base.ShowStateLayer
import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.backend.model.state.FocusSettings
import ly.img.android.pesdk.utils.BitmapUtils
import ly.img.android.pesdk.utils.ClampUtils
import ly.img.android.pesdk.utils.GeometryUtils
import ly.img.android.pesdk.utils.TouchTracker
import ly.img.android.pesdk.utils.TransformedVector
import ly.img.android.pesdk.utils.ClampUtils as FloatUtils
import res.Drawables
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

/** Draws the focus handles and lets the user move, rotate and resize the focus area. */
open class FocusLayer(stateHandler: StateHandler) : ShowStateLayer(stateHandler) {

  /**
   * BOTTOM puts the arrow's lower edge radiusY above the center in the rotated frame, while CENTER
   * centers the arrow on that point.
   */
  enum class ArrowAlignment {
    CENTER, BOTTOM
  }

  /**
   * The handle grabbed at gesture start; NONE means the whole focus is moved, rotated and scaled.
   */
  enum class TouchTarget {
    NONE, INNER_RADIUS, OUTER_RADIUS
  }

  /**
   * Runs the outline progress from 1 down to 0 over animationDuration after waiting startDelay, so
   * the outline lingers before fading.
   */
  private val animator = ValueAnimator.ofFloat(1f, 0f).also {
    it.duration = animationDuration
    it.startDelay = startDelay
    it.addUpdateListener(this::applyAnimatorValue)
  }

  private fun applyAnimatorValue(animator: ValueAnimator) {
    // A value that is not a Float falls back to 0, which hides the outline.
    animationProgress = animator.animatedValue as? Float ?: 0f

    postInvalidateUi()
  }

  /**
   * 1 means fully visible and 0 means hidden; it starts at 0, so nothing is drawn until the first
   * touch.
   */
  private var animationProgress = 0f


  /**
   * Its alpha is overwritten on every frame, and the same paint draws the handle bitmaps, so the
   * handles fade together with the lines.
   */
  private val strokePaint = Paint().also {
    it.style = Paint.Style.STROKE
    it.color = 0x60FFFFFF
    it.isAntiAlias = true
    it.isFilterBitmap = true
  }

  private val ovalRect = RectF()
  /**
   * Chosen on a dirty event and kept for the rest of the gesture.
   */
  private var touchTarget: TouchTarget = TouchTarget.NONE


  companion object {
    private var startDelay= 2000L
    private var animationDuration= 500L

    /**
     * GAUSSIAN and NO_FOCUS are not listed, so in those modes both onDrawUI and onMotionEvent
     * return at once.
     */
    private val supportedModes = ArrayList<FocusSettings.Mode>()
    /**
     * The hit radius in density-independent units, scaled by uiDensity; 24 at density 3 gives 72
     * px.
     */
    var handleRadius = 24f

    init {
      supportedModes.add(FocusSettings.Mode.LINEAR)
      supportedModes.add(FocusSettings.Mode.MIRRORED)
      supportedModes.add(FocusSettings.Mode.RADIAL)
    }
  }

  private val focusSettings: FocusSettings = stateHandler.getStateModel(FocusSettings::class.java)
  private val handleBitmap = BitmapUtils.decodeResourceCached(AppContextProvider.resources, Drawables.handle)
  private val arrowBitmap = BitmapUtils.decodeResourceCached(AppContextProvider.resources, Drawables.arrow)
  /**
   * Shared by both draw helpers and by rotatePoints, and each of them resets it before use.
   */
  private val matrix: TransformMatrix = TransformMatrix.permanent()
  private val drawRect = RectF()
  /**
   * screenFocus holds the state at gesture start, and editFocus holds the state being edited and
   * drawn.
   */
  private val screenFocus = TransformedVector.obtain()
  private val editFocus = TransformedVector.obtain()

  override fun onActivated() {
    super.onActivated()

    postInvalidateUi()
  }

  override fun onDeactivated() {
    super.onDeactivated()

    postInvalidateUi()
  }

  override fun doRespondOnClick(event: TouchTracker): Boolean {
    return false
  }

  override fun onDrawUI(canvas: Canvas) {
    if (!isEnabled || !supportedModes.contains(focusSettings.focusMode)) return

    updateScreenFocus()

    // The destination values read below are screen pixels: radiusX is the inner radius and radiusY
    // the outer one.
    editFocus.setSourceDouble(
      focusSettings.focusX, focusSettings.focusY,
      focusSettings.clampedInnerRadius, focusSettings.clampedOuterRadius, focusSettings.focusAngle
    )

    var posX = editFocus.destinationPositionRawX
    var posY = editFocus.destinationPositionRawY
    var angle = editFocus.destinationRotationRaw
    var radiusX = editFocus.destinationRadiusXRaw
    var radiusY = editFocus.destinationRadiusYRaw


    if (animationProgress > 0) {
      strokePaint.strokeWidth = 2 * uiDensity
      // Fades with progress; 0.5 gives an alpha of 64.
      strokePaint.alpha = ColorUtils.toAlpha(128 * animationProgress)

      when (focusSettings.focusMode) {
        FocusSettings.Mode.RADIAL -> {
          // The circle uses radiusX on both axes, so it always stays round.
          ovalRect.set(posX - radiusX, posY - radiusX, posX + radiusX, posY + radiusX)
          canvas.drawOval(ovalRect, strokePaint)

          drawCenterHandle(canvas, posX, posY, angle, radiusX)
          drawArrowHandle(canvas, posX, posY, angle, radiusY, ArrowAlignment.BOTTOM)
          drawArrowHandle(canvas, posX, posY, angle + 180f, radiusY, ArrowAlignment.BOTTOM)
        }
        FocusSettings.Mode.MIRRORED -> {
          // A length five times the larger bounds side, so the lines still cross the whole view
          // after rotation; 1080×1920 bounds give 9600.
          val s = max(bounds.width(), bounds.height()) * 5f

          val x1 = posX - s
          val x2 = posX + s
          val y1 = posY - radiusX
          val y2 = posY + radiusX

          // The corners of a horizontal band of half-height radiusX, rotated about the center;
          // points 0–1 form the top line and points 2–3 the bottom line.
          val pts = rotatePoints(posX, posY, angle, floatArrayOf(x1, y1, x2, y1, x1, y2, x2, y2))

          canvas.drawLine(pts[0], pts[1], pts[2], pts[3], strokePaint)
          canvas.drawLine(pts[4], pts[5], pts[6], pts[7], strokePaint)

          drawCenterHandle(canvas, posX, posY, angle, radiusX)
          drawArrowHandle(canvas, posX, posY, angle, radiusY, ArrowAlignment.BOTTOM)
          drawArrowHandle(canvas, posX, posY, angle + 180f, radiusY, ArrowAlignment.BOTTOM)
        }
        FocusSettings.Mode.LINEAR -> {
          val s = max(bounds.width(), bounds.height()) * 5f

          val x1 = posX - s
          val x2 = posX + s
          val y = posY

          // A single line through the center carries a single arrow.
          val pts = rotatePoints(posX, posY, angle, floatArrayOf(x1, y, x2, y))

          drawCenterHandle(canvas, posX, posY, angle, radiusX)
          canvas.drawLine(pts[0], pts[1], pts[2], pts[3], strokePaint)
          drawArrowHandle(canvas, posX, posY, angle, radiusY, ArrowAlignment.CENTER)
        }
        FocusSettings.Mode.GAUSSIAN -> Unit
        FocusSettings.Mode.NO_FOCUS -> Unit
      }
    }
  }

  /**
   * The handle is shrunk to fit the radius: a 48 px wide bitmap with radius 10 is drawn 20 px
   * wide.
   */
  private fun drawCenterHandle(canvas: Canvas, posX: Float, posY: Float, angle: Float, radius: Float) {
    canvas.save()
    matrix.reset()
    matrix.setRotate(angle, posX, posY)
    canvas.concat(matrix)

    val maxRadiusX = FloatUtils.min(handleBitmap.width / 2f, radius)
    val maxRadiusY = FloatUtils.min(handleBitmap.height / 2f, radius)

    drawRect.set(
      posX - maxRadiusX, posY - maxRadiusY,
      posX + maxRadiusX, posY + maxRadiusY
    )

    canvas.drawBitmap(handleBitmap, null, drawRect, strokePaint)

    canvas.restore()
  }

  /**
   * The rect is built unrotated and the canvas is rotated about (x, y), so passing angle + 180
   * places the arrow on the opposite side.
   */
  private fun drawArrowHandle(
    canvas: Canvas, x: Float, y: Float, angle: Float, radiusY: Float, alignment: ArrowAlignment,
  ) {
    canvas.save()
    matrix.reset()
    matrix.setRotate(angle, x, y)
    canvas.concat(matrix)

    when (alignment) {
      ArrowAlignment.BOTTOM -> {
        drawRect.set(
          x - arrowBitmap.width / 2f,
          y - arrowBitmap.height - radiusY,
          x + arrowBitmap.width / 2f,
          y - radiusY
        )
      }
      ArrowAlignment.CENTER -> {
        drawRect.set(
          x - arrowBitmap.width / 2f,
          y - arrowBitmap.height / 2f - radiusY,
          x + arrowBitmap.width / 2f,
          y + arrowBitmap.height / 2f - radiusY
        )
      }
    }

    canvas.drawBitmap(arrowBitmap, null, drawRect, strokePaint)

    canvas.restore()
  }

  fun findTouchTarget(screenTouchPos: FloatArray): TouchTarget {
    return when {
      // The outer handles are checked first, so they win where the two hit areas overlap.
      isTouchOnOuterRadius(screenTouchPos) -> TouchTarget.OUTER_RADIUS
      isTouchOnInnerRadius(screenTouchPos) -> TouchTarget.INNER_RADIUS
      else -> TouchTarget.NONE
    }
  }

  /**
   * Radial mode measures how far the touch is from the circle's edge. Mirrored mode un-rotates the
   * touch and measures the vertical distance to the nearer band line. For example, with center y
   * 500, radiusX 100 and an un-rotated touch y of 590, the distances are 190 and 10, so the result
   * is 10.
   */
  fun isTouchOnInnerRadius(screenTouchPos: FloatArray): Boolean {
    return when (focusSettings.focusMode) {
      FocusSettings.Mode.RADIAL ->
        abs(
          screenFocus.destinationRadiusXRaw - GeometryUtils.distance(
            screenTouchPos[0], screenTouchPos[1],
            screenFocus.destinationPositionRawX, screenFocus.destinationPositionRawY
          )
        )
      FocusSettings.Mode.MIRRORED -> {
        val pts = rotatePoints(
          screenFocus.destinationPositionRawX, screenFocus.destinationPositionRawY, -screenFocus.destinationRotationRaw,
          floatArrayOf(screenTouchPos[0], screenTouchPos[1])
        )

        min(
          abs(pts[1] - screenFocus.destinationPositionRawY + screenFocus.destinationRadiusXRaw),
          abs(pts[1] - screenFocus.destinationPositionRawY - screenFocus.destinationRadiusXRaw)
        )
      }
      FocusSettings.Mode.LINEAR -> return false
      FocusSettings.Mode.GAUSSIAN -> return false
      FocusSettings.Mode.NO_FOCUS -> return false
    } <= handleRadius * uiDensity
  }

  /**
   * Rotates the top and bottom arrow points (center ± radiusY) into place; in linear mode only the
   * top arrow can be hit, since only that one is drawn.
   */
  fun isTouchOnOuterRadius(touchPos: FloatArray): Boolean {
    val pts = rotatePoints(
      screenFocus.destinationPositionRawX, screenFocus.destinationPositionRawY, screenFocus.destinationRotationRaw,
      floatArrayOf(
        screenFocus.destinationPositionRawX, screenFocus.destinationPositionRawY - screenFocus.destinationRadiusYRaw,  // Top
        screenFocus.destinationPositionRawX, screenFocus.destinationPositionRawY + screenFocus.destinationRadiusYRaw   // Bottom
      )
    )

    val distance = GeometryUtils.distance(touchPos[0], touchPos[1], pts[0], pts[1])

    return (if (focusSettings.focusMode != FocusSettings.Mode.LINEAR) {
      FloatUtils.min(
        GeometryUtils.distance(touchPos[0], touchPos[1], pts[2], pts[3]),
        distance
      )
    } else distance) <= handleRadius * uiDensity
  }

  @Synchronized
  fun rotatePoints(pivotX: Float, pivotY: Float, rotation: Float, src: FloatArray): FloatArray {
    this.matrix.reset()
    this.matrix.setRotate(rotation, pivotX, pivotY)
    this.matrix.mapPoints(src)

    return src
  }

  override fun onMotionEvent(event: TouchTracker) {
    if (!isEnabled || !supportedModes.contains(focusSettings.focusMode)) return

    when (event.action) {
      // A press shows the outline, and a release restarts the delayed fade.
      MotionEvent.ACTION_DOWN -> toggleAnimation(true)
      MotionEvent.ACTION_UP -> toggleAnimation(false)
    }

    // The screen mapping must be current before the screen coordinates below are used.
    updateScreenFocus()

    val touchPrevious = event.previous

    if (event.isDirty) {
      screenFocus.setSourceDouble(
        focusSettings.focusX, focusSettings.focusY,
        focusSettings.clampedInnerRadius, focusSettings.clampedOuterRadius, focusSettings.focusAngle
      )

      // Hit-testing happens only with a single pointer; with more pointers, touchTarget keeps its
      // earlier value.
      if (event.pointerCount == 1) {
        val screenTouchPos = touchPrevious.getPoint(0)

        touchTarget = findTouchTarget(screenTouchPos)

        if (touchTarget == TouchTarget.INNER_RADIUS && focusSettings.focusMode == FocusSettings.Mode.RADIAL ||
          touchTarget == TouchTarget.OUTER_RADIUS) {
          // Moves the gesture's focus point to the focus center, so distance and angle diffs are
          // measured around that center.
          touchPrevious.setFocusPoint(screenFocus.destinationPositionRawX, screenFocus.destinationPositionRawY)
        }
      }
    } else {
      // editFocus is reset from screenFocus's source values before this event's diff is applied.
      editFocus.setSource(
        screenFocus.sourcePositionRawX, screenFocus.sourcePositionRawY,
        screenFocus.sourceRadiusXRaw, screenFocus.sourceRadiusYRaw, screenFocus.sourceRotationRaw
      )

      if (touchTarget == TouchTarget.INNER_RADIUS && focusSettings.focusMode == FocusSettings.Mode.RADIAL ||
        touchTarget == TouchTarget.OUTER_RADIUS) {
        touchPrevious.setFocusPoint(screenFocus.destinationPositionRawX, screenFocus.destinationPositionRawY)
      }

      val diff = touchPrevious.computeDiff()

      when (touchTarget) {
        TouchTarget.INNER_RADIUS -> {
          if (focusSettings.focusMode == FocusSettings.Mode.RADIAL) {
            // The radial inner radius grows by the change in the touch's distance from the center.
            editFocus.destinationRadiusXRaw += diff.distanceDiff
          } else if (focusSettings.focusMode == FocusSettings.Mode.MIRRORED) {
            // Both the current and start touches are un-rotated into the band's frame, so only
            // their vertical change matters. The sign depends on which side of the center the
            // start lies, and it flips when the transform is mirrored. For example, a start y of
            // 400, a current y of 380 and a center of 500 (not mirrored) add 20.
            val pts = rotatePoints(
              screenFocus.destinationPositionRawX, screenFocus.destinationPositionRawY, lastTransform.inverseAngle(
              -screenFocus.destinationRotationRaw
            ), floatArrayOf(diff.currentX, diff.currentY, diff.startX, diff.startY)
            )

            editFocus.destinationRadiusXRaw += if (pts[3] < screenFocus.destinationPositionRawY !=
              lastTransform.isMirrored) pts[3] - pts[1] else pts[1] - pts[3]
          }
        }
        TouchTarget.OUTER_RADIUS -> {
          editFocus.destinationRotationRaw += diff.angleDiff
          editFocus.destinationRadiusYRaw += diff.distanceDiff

          if (focusSettings.focusMode == FocusSettings.Mode.LINEAR) {
            // In linear mode the inner radius follows the outer one: a radiusY of 200 gives 100.
            editFocus.destinationRadiusXRaw = editFocus.destinationRadiusYRaw / 2
          }
        }
        TouchTarget.NONE -> {
          editFocus.translateDestinationPosition(diff.xDiff, diff.yDiff)
          editFocus.destinationRotationRaw += diff.angleDiff
          editFocus.destinationRadiusXRaw *= diff.scale
          editFocus.destinationRadiusYRaw *= diff.scale

          // The moved center is clamped into the transformed image rect; with left 0 and right
          // 1000, an x of 1040 becomes 1000 and dx is -40.
          val imageRect = showState.getTransformedRect(this.lastTransform, PooledRect.obtain())

          val posX = ClampUtils.clamp(editFocus.destinationPositionRawX, imageRect.left, imageRect.right)
          val posY = ClampUtils.clamp(editFocus.destinationPositionRawY, imageRect.top, imageRect.bottom)
          val dx = posX - editFocus.destinationPositionRawX
          val dy = posY - editFocus.destinationPositionRawY

          if (dx != 0f || dy != 0f) {
            // screenFocus is shifted by the same amount, so later events continue from the clamped
            // position.
            screenFocus.setDestinationRawPosition(screenFocus.destinationPositionRawX + dx, screenFocus.destinationPositionRawY + dy)
          }

          editFocus.setDestinationRawPosition(posX, posY)

          imageRect.recycle()
        }
      }

      // Converts the edited screen state back to normalized source values and stores it in the
      // settings.
      focusSettings.configure(
        editFocus.normalizedSourceX,
        editFocus.normalizedSourceY,
        editFocus.sourceRotationRaw,
        editFocus.normalizedSourceRadiusX,
        editFocus.normalizedSourceRadiusY
      )

      diff.recycle()
    }

    // touchPrevious and diff come from pools and are returned after use.
    touchPrevious.recycle()

    requestRedraw()
  }

  private fun toggleAnimation(value: Boolean) {
    if (value) {
      animator.cancel()
      animationProgress = 1f
    } else {
      animationProgress = 1f
      animator.cancel()
      animator.start()
    }

    postInvalidateUi()
  }

  override fun setImageRect(rect: Rect) {
    requestRedraw()
  }

  /**
   * Focus coordinates are relative to the whole source image, not the crop.
   */
  override fun isRelativeToCrop(): Boolean {
    return false
  }

  private fun updateScreenFocus() {
    // The focus is held in parts of the whole source (the layer is not relative to the crop), and
    // lastTransform maps source pixels to the screen.
    val imageRect = showState.getSourceRect(PooledRect.obtain())

    // Both vectors get the same transform, so positions read from one are valid in the other.
    screenFocus.setTransformationFloat(lastTransform, imageRect.width(), imageRect.height())
    editFocus.setTransformationFloat(lastTransform, imageRect.width(), imageRect.height())
    imageRect.recycle()
  }

  override fun updateTransform(event: EditorShowState) {
    super.updateTransform(event)
  }

  override fun equals(other: Any?): Boolean {
    // Any two instances of the same class compare equal, regardless of their state.
    return other != null && javaClass == other.javaClass
  }

  override fun hashCode(): Int {
    return javaClass.hashCode()
  }
}
