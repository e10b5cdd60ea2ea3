package ly.img.android.pesdk.ui.widgets

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

/**
 * The content area of a gallery panel (audio tracks, video clips) above its category list; it is
 * hidden until a category is chosen, and [expand] shows it.
 */
open class DraggableExpandView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    fun expand() {
        visibility = VISIBLE
    }
}
