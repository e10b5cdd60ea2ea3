package ly.img.android.pesdk.ui.viewholder

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.Keep
import ly.img.android.pesdk.ui.panels.item.BaseItem
import res.ListViewIds

/**
 * Shows an item's name in the label and its thumbnail in the image view, where the layout has them.
 */
@Keep
open class DefaultViewHolder(view: View) : DataViewHolder<BaseItem>(view) {
    private val label: TextView? = view.findViewById(ListViewIds.label)
    private val image: ImageView? = view.findViewById(ListViewIds.image)

    override fun bindData(item: BaseItem?) {
        label?.text = item?.name
        image?.let {
            val resId = item?.thumbnailResId ?: 0
            if (resId != 0) it.setImageResource(resId) else it.setImageBitmap(item?.thumbnailBitmap)
        }
        item?.onBind(itemView)
    }
}
