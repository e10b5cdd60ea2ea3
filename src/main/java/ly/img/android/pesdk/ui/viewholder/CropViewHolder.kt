package ly.img.android.pesdk.ui.viewholder

import android.view.View
import androidx.annotation.Keep
import app.events.StateHandler
import assets.CropAspect
import ly.img.android.pesdk.backend.model.state.AssetConfig
import ly.img.android.pesdk.ui.panels.item.BaseItem
import ly.img.android.pesdk.ui.panels.item.CropItem
import ly.img.android.pesdk.ui.panels.item.PairItem

/**
 * Binds a crop entry (or the shown crop of a pair); an entry without a name is labelled with its
 * ratio, e.g. "16 : 9".
 */
@Keep
class CropViewHolder(view: View) : DefaultViewHolder(view) {

    override fun bindData(item: BaseItem?) {
        val crop = ((item as? PairItem)?.current ?: item) as? CropItem
        if (crop != null && crop.name == null) {
            crop.resolveName(StateHandler.findInViewContext(itemView.context)[AssetConfig::class].getAssetMapFor(CropAspect::class.java))
        }
        super.bindData(crop ?: item)
    }
}
