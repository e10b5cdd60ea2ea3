package ly.img.android.pesdk.ui.viewholder

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import ly.img.android.pesdk.ui.adapter.AdapterItem

/**
 * Binds one kind of list item to its view; an item names its holder class, which OptionAdapter
 * creates through the (View) constructor.
 */
abstract class DataViewHolder<T : AdapterItem>(view: View) : RecyclerView.ViewHolder(view) {

    abstract fun bindData(item: T?)

    open fun setSelectedState(selected: Boolean) {
        itemView.isSelected = selected
    }
}
