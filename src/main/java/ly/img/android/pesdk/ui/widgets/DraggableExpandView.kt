package ly.img.android.pesdk.ui.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.FrameLayout

/**
 * A container that opens to its content's full height: [expand] opens it (and shows it where a
 * layout hides it until then), a drag down on it folds it to its collapsed height, a drag up opens
 * it again.
 */
open class DraggableExpandView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : FrameLayout(context, attrs, defStyle) {

    private val collapsedHeight = (96 * resources.displayMetrics.density).toInt()
    private var downY = 0f

    var isExpanded = false
        private set

    fun expand() = setExpanded(true)

    fun collapse() = setExpanded(false)

    private fun setExpanded(expanded: Boolean) {
        isExpanded = expanded
        if (expanded) visibility = VISIBLE
        requestLayout()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        if (!isExpanded) setMeasuredDimension(measuredWidth, measuredHeight.coerceAtMost(collapsedHeight))
    }

    override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> downY = event.y
            MotionEvent.ACTION_MOVE -> {
                val dy = event.y - downY
                if (dy > collapsedHeight / 2 && isExpanded) collapse() else if (-dy > collapsedHeight / 2 && !isExpanded) expand()
            }
        }
        return false
    }
}
