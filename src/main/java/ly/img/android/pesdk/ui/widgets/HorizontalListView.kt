package ly.img.android.pesdk.ui.widgets

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.events.StateHandler
import app.events.StateHandlerOwner

/**
 * A list that scrolls sideways, as the panels show their tools and options.
 */
open class HorizontalListView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : RecyclerView(context, attrs, defStyle), StateHandlerOwner {

    /** The editor's StateHandler, or null outside an editor. */
    override val stateHandler: StateHandler? by lazy {
        try {
            StateHandler.findInViewContext(context)
        } catch (e: StateHandler.NoActivityException) {
            null
        }
    }

    init {
        layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        setHasFixedSize(true)
    }
}
