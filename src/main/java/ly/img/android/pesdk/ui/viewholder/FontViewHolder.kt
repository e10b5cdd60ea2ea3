/*
 * Shows a font entry. DefaultViewHolder first sets the name and thumbnail. The holder then looks
 * up the Font asset behind the item's identifier in the editor's AssetConfig. It sets that font's
 * typeface on the preview text, or on the label where the layout has no preview.
 */
package ly.img.android.pesdk.ui.viewholder

import android.view.View
import android.widget.TextView
import androidx.annotation.Keep
import app.events.StateHandler
import assets.Font
import ly.img.android.pesdk.backend.model.state.AssetConfig
import ly.img.android.pesdk.ui.panels.item.BaseItem
import ly.img.android.pesdk.ui.panels.item.FontItem
import res.ListViewIds
import typography.TypefaceHolder

/**
 * Shows a font entry: its name, and its preview text where the layout has one, in the font
 * itself.
 */
@Keep
class FontViewHolder(view: View) : DefaultViewHolder(view) {
    private val label: TextView? = view.findViewById(ListViewIds.label)
    private val preview: TextView? = view.findViewById(ListViewIds.fontPreview)

    override fun bindData(item: BaseItem?) {
        super.bindData(item)
        // Items that are not FontItems, and identifiers with no Font asset, return after the base
        // binding and leave the typeface untouched.
        val id = (item as? FontItem)?.identifier ?: return
        val font = StateHandler.findInViewContext(itemView.context)[AssetConfig::class].findAssetOfType(Font::class.java, id)
            ?: return
        val typeface = TypefaceHolder(font).typeface
        (preview ?: label)?.typeface = typeface
    }
}
