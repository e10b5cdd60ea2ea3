package ly.img.android.pesdk.ui.viewholder

import android.view.View
import androidx.annotation.Keep
import ly.img.android.pesdk.ui.panels.item.BaseItem
import ly.img.android.pesdk.ui.panels.item.FolderItem

/**
 * A folder of a list: its name and thumbnail, activated while it is expanded.
 */
@Keep
open class FolderViewHolder(view: View) : DefaultViewHolder(view) {
    override fun bindData(item: BaseItem?) {
        super.bindData(item)
        itemView.isActivated = (item as? FolderItem)?.isExpanded ?: false
    }
}
