/*
 * Binds a colour item to its row: the label gets the item's name, the image view gets a flat
 * ColorDrawable of the item's colour, and the item then receives the row through onBind.
 */
package ly.img.android.pesdk.ui.viewholder

import android.graphics.drawable.ColorDrawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.Keep
import ly.img.android.pesdk.ui.panels.item.ColorItem2
import res.ListViewIds

/**
 * Shows a colour entry as a swatch of its colour over its name.
 */
@Keep
class ColorViewHolder(view: View) : DataViewHolder<ColorItem2>(view) {
    private val label: TextView? = view.findViewById(ListViewIds.label)
    private val image: ImageView? = view.findViewById(ListViewIds.image)

    override fun bindData(item: ColorItem2?) {
        label?.text = item?.name
        // A null item or colour gives colour int 0, which is fully transparent, so the swatch
        // shows nothing.
        image?.setImageDrawable(ColorDrawable(item?.color?.colorInt ?: 0))
        item?.onBind(itemView)
    }
}
