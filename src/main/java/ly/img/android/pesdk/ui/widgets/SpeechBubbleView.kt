/*
 * Shows text inside a filled speech bubble whose pointer triangle at the bottom points at a spot
 * given relative to an anchor view. create adds the bubble to the window's content view and
 * records the anchor. positionAt clamps the bubble horizontally to the screen width, moves it with
 * translation, and shifts the pointer by whatever the clamp removed. Any change to that shift or
 * to the view's size rebuilds the outline path, and onDraw fills that path beneath the text.
 */
package ly.img.android.pesdk.ui.widgets

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView as BaseView
import app.events.StateHandler
import app.events.StateHandlerAware
import ly.img.android.pesdk.utils.ClassUtils
import ly.img.android.pesdk.utils.ClampUtils as NumberUtils
import ly.img.android.pesdk.utils.ClampUtils as Rounding
import res.ColorIds

class SpeechBubbleView(context: Context, attributeSet: AttributeSet? = null, i: Int = 0) : BaseView(context, attributeSet, i), StateHandlerAware {
    companion object {
        /**
         * Read when a bubble is constructed, so changing it only affects bubbles created
         * afterwards; the same holds for textColorRes.
         */
        @JvmStatic
        var paintColorRes = ColorIds.speechBubbleBackground
        @JvmStatic
        var textColorRes = ColorIds.speechBubbleText

        @JvmStatic
        fun from(view: View): SpeechBubbleView {
            return create(view, null)
        }

        fun create(view: View, text: String? = null): SpeechBubbleView {
            // The bubble is added to the window's root content group, not the anchor's parent, so
            // it can float over unrelated views.
            val parentView = view.rootView.findViewById<ViewGroup>(android.R.id.content)
            return SpeechBubbleView(view.context).apply {
                setText(text ?: "")
                setHangIn(parentView)
                anchorView = view
            }
        }
    }

    private var anchorView: View? = null
    private var density: Float = context.resources.displayMetrics.density
    /**
     * In layout preview no handler can be found in the context, so a fresh one is built.
     */
    override var stateHandler : StateHandler = if(isInEditMode){
        StateHandler(context)
    }else{ StateHandler.findInViewContext(context) }

    private val path = Path()
    private var paint: Paint = Paint().apply {
        isAntiAlias = true
        color = ClassUtils.getColor(context, paintColorRes, null)
    }

    private var hangParent: ViewGroup? = null

    init {
        setWillNotDraw(false)
        // The bottom padding is 10dp larger than the top, which leaves room under the text for the
        // 10dp pointer triangle drawn by updatePath.
        setPadding(
                Rounding.roundToInt(10 * density),
                Rounding.roundToInt(5 * density),
                Rounding.roundToInt(10 * density),
                Rounding.roundToInt(15 * density)
        )

        setTextColor(ClassUtils.getColor(context, textColorRes, null))
    }

    private fun setHangIn(hangParent: ViewGroup?) {
        // Removing from the old parent first avoids adding a view that already has a parent.
        this.hangParent?.removeView(this)
        this.hangParent = hangParent
        hangParent?.addView(this, ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))
    }

    private var _offsetThumbX = 0f
    private var _anchorPosX = 0f
    private var _anchorPosY = 0f

    private fun setOffsetThumbX(value: Float) {
        // The path is rebuilt only when the offset actually changes.
        if (value != _offsetThumbX) {
            _offsetThumbX = value
            updatePath()
        }
    }

    private val anchorLocalPosition = IntArray(2) { 0 }
    private val mySelfPosition = IntArray(2) { 0 }
    private val screenMaxPosition = IntArray(2) { 0 }
    /**
     * Refills and returns the same shared array with the display's pixel width and height.
     */
    private fun getScreenMaxPos(): IntArray {
        return screenMaxPosition.apply {
            val displayMetrics = context.resources.displayMetrics
            screenMaxPosition[0] = displayMetrics.widthPixels
            screenMaxPosition[1] = displayMetrics.heightPixels
        }
    }

    // Bubble outline with a pointer triangle at the bottom, shifted by the thumb offset
    @Synchronized
    fun updatePath() {
        val triangleHeight = 10 * density
        val triangleWidth = 20 * density

        val posBottom = height - triangleHeight
        // Pointer tip x. For example, with width 200, density 2 and offset -30, the tip sits at 70
        // and the base corners at 50 and 90.
        val middleX = width / 2f + _offsetThumbX

        path.reset()
        path.moveTo(0f, 0f)
        path.lineTo(width.toFloat(), 0f)
        path.lineTo(width.toFloat(), posBottom)
        // Only the base corners are clamped into 0..width, so a tip pushed near an edge still has
        // a base inside the bubble.
        path.lineTo(NumberUtils.clampFloat(middleX + triangleWidth / 2, 0f, width.toFloat()), posBottom)
        path.lineTo(middleX, height.toFloat())
        path.lineTo(NumberUtils.clampFloat(middleX - triangleWidth / 2, 0f, width.toFloat()), posBottom)
        path.lineTo(0f, posBottom)
        path.lineTo(0f, 0f)
        path.close()
    }

    fun positionAt(posX: Float, posY: Float) {
        // With no anchor, the coordinates from the previous call (zeros at first) are reused.
        anchorView?.getLocationOnScreen(anchorLocalPosition)
        getLocationOnScreen(mySelfPosition)
        // Keeps the bubble's centre between width/2 and screenWidth - width/2 on screen. With
        // width 200, anchor at screen x 50 and screen width 1080, posX 20 becomes 50 and the
        // pointer offset is -30.
        val posXClamped = NumberUtils.clampFloat(posX, width / 2f - anchorLocalPosition[0], getScreenMaxPos()[0] - width / 2f - anchorLocalPosition[0])

        _anchorPosX = posXClamped
        _anchorPosY = posY

        setOffsetThumbX(posX - posXClamped)

        // The bubble's x minus its screen x cancels its own placement, leaving the anchor's
        // position in the parent's coordinates.
        val posCX = x - mySelfPosition[0] + anchorLocalPosition[0]
        val posCY = y - mySelfPosition[1] + anchorLocalPosition[1]

        translationX = posCX + posXClamped - width / 2f
        // The bubble's bottom edge, which is the pointer tip, lands on posY.
        translationY = posCY + posY - height
    }

    override fun onDraw(canvas: Canvas) {
        // The background is painted before super draws the text, so the text sits on top.
        canvas.drawPath(path, paint)
        super.onDraw(canvas)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // The path depends on width and height, which are zero until layout, so it has to be
        // rebuilt here.
        updatePath()
    }

    fun detach() {
        setHangIn(null)
        anchorView = null
    }

    /**
     * When called without coordinates, the bubble keeps the last clamped anchor position.
     */
    fun showText(text: String, posX: Float = _anchorPosX, posY: Float = _anchorPosY) {
        setText(text)
        positionAt(posX, posY)
    }
}
