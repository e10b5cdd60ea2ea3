/*
 * Draws a box of the given aspect ratio centered in the padded area: a filled rectangle, then a
 * thin outline on top. Colors come from theme color state lists that are read once at construction
 * and resolved again whenever the view's drawable state changes. A single lazily built
 * anti-aliased Paint is reconfigured for each of the two passes.
 */
package ly.img.android.pesdk.ui.view

import geometry.PooledRect

import styles.CropViewAttrs

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View

import androidx.core.content.res.ResourcesCompat

import kotlin.math.floor

class CropAspectView
@JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : View(context, attrs, defStyleAttr) {
  var strokeColor = 0
  var fillColor = 0
  var aspect: Float = 0.toFloat()
    set(aspect) {
      field = aspect
      // Changing the aspect triggers a redraw; strokeColor and fillColor have no such setter, so
      // changing them alone does not repaint.
      invalidate()
    }

  val density = resources.displayMetrics.density

  internal var strokeColorStateList: ColorStateList? = null
  internal var fillColorStateList: ColorStateList? = null
  private val paintLazy = lazy(AspectPaintFactory)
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

  // Runs once from init after the state lists are loaded, and again on each state change. Each
  // color falls back to its current value when the list has no match for the current state.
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

    // Half a density-independent pixel, so at density 2 this is 1 px.
    val strokeSize = 0.5f * density
    // The fill rectangle is built from a padded area shrunk by one stroke width and then shifted
    // by half of it, floored, so it sits inside the outline. At density 2 with 8 px padding, the
    // offset is floor(8 + 0.5) = 8.
    val bounds = PooledRect.generateCenteredRect(aspect.toDouble(),
      1.toDouble(),
      width.toDouble() - paddingLeft.toDouble() - paddingRight.toDouble() - strokeSize,
      height.toDouble() - paddingTop.toDouble() - paddingBottom.toDouble() - strokeSize)

    bounds.offset(
      floor(paddingLeft.toDouble() + strokeSize / 2.0).toFloat(),
      floor(paddingTop.toDouble() + strokeSize / 2.0).toFloat()
    )
    canvas.drawRect(bounds, paint)
    bounds.recycle()

    paint.apply {
      color = strokeColor
      style = Paint.Style.STROKE
      strokeWidth = strokeSize
    }
    PooledRect.generateCenteredRect(aspect.toDouble(),
      1.toDouble(),
      width.toDouble() - paddingLeft.toDouble() - paddingRight.toDouble(),
      height.toDouble() - paddingTop.toDouble() - paddingBottom.toDouble()).apply {
      offset(paddingLeft.toFloat(), paddingTop.toFloat())
      canvas.drawRect(this, paint)
      recycle()
    }
  }

  companion object {
    private object AspectPaintFactory : () -> Paint {
      override fun invoke() = Paint().also {
        it.isAntiAlias = true
        it.isFilterBitmap = true
      }
    }
  }
}
