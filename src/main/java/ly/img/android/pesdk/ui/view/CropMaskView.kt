/*
 * Draws a filled circle centered in the view with a thin outline ring around it. The colors come
 * from theme color state lists and follow the view's drawable state. The fill is inset by one
 * stroke width so the ring is drawn around it.
 */
package ly.img.android.pesdk.ui.view

import styles.CropViewAttrs

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View

import androidx.core.content.res.ResourcesCompat

class CropMaskView
@JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : View(context, attrs, defStyleAttr) {
  var strokeColor = 0
  var fillColor = 0

  val density = resources.displayMetrics.density

  internal var strokeColorStateList: ColorStateList? = null
  internal var fillColorStateList: ColorStateList? = null
  private val paintLazy = lazy(MaskPaintFactory)
  val paint: Paint
    get() = paintLazy.value

  init {
    setWillNotDraw(false)
    val a = context.theme.obtainStyledAttributes(attrs,
      CropViewAttrs.attrs, defStyleAttr, 0)

    val value = TypedValue()

    if (a.getValue(CropViewAttrs.strokeColorIndex, value)) {
      this.strokeColorStateList = ResourcesCompat.getColorStateList(resources, value.resourceId, context.theme)
    }
    if (a.getValue(CropViewAttrs.fillColorIndex, value)) {
      this.fillColorStateList = ResourcesCompat.getColorStateList(resources, value.resourceId, context.theme)
    }

    a.recycle()

    //Double init that the colors get set
    drawableStateChanged()
  }

  // Each color keeps its current value when the state list has no entry for the current state.
  override fun drawableStateChanged() {
    super.drawableStateChanged()

    val drawableState: IntArray = drawableState

    if (strokeColorStateList != null) {
      strokeColor = strokeColorStateList!!.getColorForState(drawableState, strokeColor)
    }

    if (fillColorStateList != null) {
      fillColor = fillColorStateList!!.getColorForState(drawableState, fillColor)
    }
  }

  override fun onDraw(canvas: Canvas) {
    super.onDraw(canvas)
    paint.apply {
      color = fillColor
      style = Paint.Style.FILL
      strokeWidth = 0f
    }

    val strokeSize = 0.5f * density
    val x = width / 2f
    val y = height / 2f
    // The radius depends only on the width and on the largest of the left, top and bottom padding.
    // For width 200 and paddings 10, 20 and 5, it is (100 - 20) * 0.65 = 52.
    val maxEuclidean = x - Math.max(paddingLeft, Math.max(paddingTop, paddingBottom))
    val radius = (maxEuclidean * 0.65f)

    // The fill uses the radius minus the stroke width, so with a 1 px stroke the fill radius is 51
    // while the ring is drawn at 52.
    canvas.drawCircle(x, y, radius - strokeSize, paint)

    paint.apply {
      color = strokeColor
      style = Paint.Style.STROKE
      strokeWidth = strokeSize
    }
    canvas.drawCircle(x, y, radius, paint)
  }

  companion object {
    private object MaskPaintFactory : () -> Paint {
      override fun invoke() = Paint().also {
        it.isAntiAlias = true
        it.isFilterBitmap = true
      }
    }
  }
}
