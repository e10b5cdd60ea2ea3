package ly.img.android.pesdk.ui.viewholder

import android.view.View
import android.widget.TextView
import androidx.annotation.Keep
import app.events.StateHandler
import ly.img.android.pesdk.backend.model.config.AudioTrackAsset
import ly.img.android.pesdk.backend.model.state.AssetConfig
import ly.img.android.pesdk.ui.panels.item.BaseItem
import ly.img.android.pesdk.ui.panels.item.IdentifiedItem
import res.ListViewIds

/**
 * Shows an audio track entry: the title of its AudioTrackAsset (the item itself has no name), or
 * the artist where there is no title.
 */
@Keep
class AudioTrackViewHolder(view: View) : DefaultViewHolder(view) {
    private val label: TextView? = view.findViewById(ListViewIds.label)

    override fun bindData(item: BaseItem?) {
        super.bindData(item)
        val id = (item as? IdentifiedItem)?.identifier ?: return
        val asset = StateHandler.findInViewContext(itemView.context)[AssetConfig::class]
            .findAssetOfType(AudioTrackAsset::class.java, id) ?: return
        label?.text = asset.fetchTitle().ifEmpty { asset.fetchArtist() }
    }
}
