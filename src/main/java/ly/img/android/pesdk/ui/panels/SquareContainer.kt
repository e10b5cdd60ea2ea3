package ly.img.android.pesdk.ui.panels

import android.content.Context
import android.util.AttributeSet
import kotlin.math.max
import ui.state.StateRelativeLayout

/**
 * Relative layout whose measure pass hands the same spec to both width and height.
 */
class SquareContainer @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet? = null,
  defStyleAttr: Int = 0
) : StateRelativeLayout(context, attrs, defStyleAttr) {
  public override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
    // Measure both sides with the larger of the two specs to stay square
    val size = max(widthMeasureSpec, heightMeasureSpec)
    super.onMeasure(size, size)
  }
}
