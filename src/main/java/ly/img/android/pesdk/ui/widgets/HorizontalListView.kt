package ly.img.android.pesdk.ui.widgets

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.events.StateHandler
import app.events.StateHandlerOwner
import ly.img.android.pesdk.ui.adapter.AdapterItem
import ly.img.android.pesdk.ui.adapter.OptionAdapter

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

    /** Scrolls the item's entry into view, [offset] pixels from the start. */
    @JvmOverloads
    fun scrollToItem(item: AdapterItem?, offset: Int = 0) {
        val index = (adapter as? OptionAdapter)?.indexOf(item) ?: -1
        if (index >= 0) (layoutManager as LinearLayoutManager).scrollToPositionWithOffset(index, offset)
    }

    /** Scrolls smoothly until the item's entry shows; an item not listed is ignored. */
    fun smoothScrollToItem(item: AdapterItem?) {
        val index = (adapter as? OptionAdapter)?.indexOf(item) ?: -1
        if (index >= 0) smoothScrollToPosition(index)
    }

    /** Scrolls so that the entry at [index] stands in the middle. */
    fun centerOn(index: Int) {
        if (index >= 0) (layoutManager as LinearLayoutManager).scrollToPositionWithOffset(index, width / 2)
    }

    /** Told when the list joins or leaves the window, with the editor's StateHandler. */
    open fun onAttached(stateHandler: StateHandler?) = Unit
    open fun onDetached(stateHandler: StateHandler?) = Unit

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        onAttached(stateHandler)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        onDetached(stateHandler)
    }

    /** The holder while its view is still one of this list's rows, else null. */
    fun getCurrentViewHolder(holder: ViewHolder): ViewHolder? = findContainingViewHolder(holder.itemView)

    fun scrollToIndex(index: Int, smooth: Boolean) {
        if (index < 0) return
        if (smooth) smoothScrollToPosition(index) else scrollToPosition(index)
    }
}
