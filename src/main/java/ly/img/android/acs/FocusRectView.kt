/*
 * Draws a rectangle where the user touches and asks the camera to focus there. Each touch builds a
 * square PooledRect centered on the touch point and shows it white at full alpha. The view then
 * registers itself as the controller's focus listener and submits a FocusMeteringAction. When
 * onFocusChanged reports the result, the view animates the color to green or red, then fades the
 * rect out. runningAnimator holds the animation in flight so the next touch or result can cancel
 * it.
 */
package ly.img.android.acs

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ArgbEvaluator
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PointF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import camera.CameraController
import androidx.camera.core.FocusMeteringAction
import androidx.camera.core.MeteringPointFactory
import geometry.PooledRect
import utils.ColorUtils

class FocusRectView(context: Context, attrs: AttributeSet?): View(context, attrs), CameraController.FocusListener {
  private val density = resources.displayMetrics.density
  private val colorEvaluator = ArgbEvaluator()
  private var runningAnimator: Animator? = null
  /**
   * Both setters invalidate, so the animators that drive them cause a redraw on every frame.
   * ObjectAnimator finds the focusAlpha setter by its property name.
   */
  var focusColor: Int = 0
    set(value) {
      field = value
      invalidate()
    }

  var focusAlpha: Float = 0f
    set(value) {
      field = value
      invalidate()
    }

  private val meteringPointFactory = (object : MeteringPointFactory() {
    override fun convertPoint(x: Float, y: Float): PointF {
      // Converts view coordinates to the 0..1 range. For example, a touch at (540, 960) in a 1080
      // by 1920 view becomes (0.5, 0.5).
      return PointF(x / measuredWidth, y / measuredHeight)
    }
  })

  private val paint = Paint()

  init {
    paint.color = Color.WHITE
    paint.style = Paint.Style.STROKE
    paint.isAntiAlias = true
    paint.strokeCap = Paint.Cap.ROUND
    paint.strokeJoin = Paint.Join.ROUND
    paint.style = Paint.Style.STROKE
  }

  override fun onFocusChanged(success: Boolean, controller: CameraController) {
    runningAnimator?.cancel()
    val anims = AnimatorSet()
    val focusShow = AnimatorSet()
    // The color moves from the current one to green on success or red on failure, through
    // ArgbEvaluator.
    val colorChange = ValueAnimator.ofObject(colorEvaluator, focusColor, if (success) Color.GREEN else Color.RED).also {
      it.addUpdateListener {
        focusColor = it.animatedValue as Int
      }
    }
    focusShow.playTogether(
      ObjectAnimator.ofFloat(this, "focusAlpha", focusAlpha, 1f),
      colorChange
    )
    focusShow.duration = 500
    // The start values of both alpha animations are read when this method runs, not when each
    // animation starts.
    val hide = AnimatorSet().also {
      it.playTogether(
        ObjectAnimator.ofFloat(this, "focusAlpha", focusAlpha, 0f)
      )
      // After the 500 ms show phase, the rect stays for 1000 ms and then fades out over 500 ms.
      it.startDelay = 1000
      it.duration = 500
    }
    anims.playSequentially(focusShow, hide)
    runningAnimator = anims
    anims.start()
  }

  fun setFocusRect(rect: PooledRect) {
    // Any running animation is cancelled first, so it cannot overwrite the reset color and alpha.
    runningAnimator?.cancel()
    // The view keeps the rect it draws; the one it replaces goes back to the pool.
    focusRect?.recycle()
    focusRect = rect
    focusAlpha = 1f
    focusColor = Color.WHITE
    invalidate()
  }

  @Synchronized
  fun focusOnTouch(event: MotionEvent, width: Int, height: Int) {
    val touchSize = ColorUtils.dpToPx(50 * density)
    val focusRect = PooledRect.obtain(
      (event.x - touchSize / 2).toInt(),
      (event.y - touchSize / 2).toInt(),
      (event.x + touchSize / 2).toInt(),
      (event.y + touchSize / 2).toInt()
    )
    setFocusRect(focusRect)
    val controller = CameraController.getInstance(context)
    controller.setFocusListener(this)
    controller.focusOn(FocusMeteringAction.Builder(meteringPointFactory.createPoint(event.x, event.y, areaSize)).build())
  }

  override fun onTouchEvent(event: MotionEvent): Boolean {
    val retVal = super.onTouchEvent(event)
    // This runs for every touch event, whatever its action, so each event moves the rect and sends
    // a new focus request.
    focusOnTouch(event, measuredWidth, measuredHeight)
    return retVal
  }

  override fun onDraw(canvas: Canvas) {
    if (focusAlpha != 0f) {
      paint.strokeWidth = 2 * density
      paint.color = focusColor
      // Maps alpha from 0..1 to 0..255. For example, 0.5 gives 128.
      paint.alpha = Math.round(focusAlpha * 255)
      canvas.drawRect(focusRect!!, paint)
    }
  }

  private var focusRect: PooledRect? = null

  companion object {
    @JvmField
    val areaSize = MeteringPointFactory.getDefaultPointSize()
  }
}
