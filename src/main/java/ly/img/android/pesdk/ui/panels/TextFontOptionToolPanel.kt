/*
 * Lets the user pick the font of the selected text layer from a horizontal option list built from
 * UiConfigText.fontList. On attach, an OptionAdapter gets the font list, marks the entry whose
 * identifier equals the layer's current font id, and reports clicks back to this panel. A click
 * resolves the item's identifier to a Font through AssetConfig, sets it on the layer's sticker
 * config, notifies the layer and saves the local state. History goes to the parent level and
 * tracks LayerListSettings, and the panel slides in and out with TextToolPanel's animator.
 */
package ly.img.android.pesdk.ui.panels

import android.animation.Animator
import android.content.Context
import android.view.View
import androidx.annotation.Keep
import app.events.StateHandler
import assets.Font
import ly.img.android.pesdk.backend.model.state.AssetConfig
import ly.img.android.pesdk.backend.model.state.LayerListSettings
import ly.img.android.pesdk.backend.model.state.layer.TextLayerSettings
import ly.img.android.pesdk.ui.adapter.AdapterItem
import ly.img.android.pesdk.ui.adapter.OptionAdapter
import ly.img.android.pesdk.ui.model.state.UiConfigText
import ly.img.android.pesdk.ui.panels.item.FontItem
import ly.img.android.pesdk.ui.widgets.HorizontalListView
import res.ItemLayouts
import res.ListViewIds

/**
 * The font choice of the selected text layer ("imgly_tool_text_font"): the fonts of
 * [UiConfigText.fontList], the layer's font selected; picking one gives the layer that font.
 */
open class TextFontOptionToolPanel @Keep constructor(stateHandler: StateHandler) :
    AbstractToolPanel(stateHandler), OptionAdapter.OptionAdapterListener {

    private val layerListSettings = stateHandler.getSettings(LayerListSettings::class.java)
    private val uiConfigText = stateHandler.getSettings(UiConfigText::class.java)
    private val assetConfig = stateHandler.getSettings(AssetConfig::class.java)
    private var listView: HorizontalListView? = null

    /**
     * Read anew on every access, so a click acts on whatever layer is selected at that moment; it
     * is null whenever the selection isn't a text layer.
     */
    private val currentTextLayerSettings: TextLayerSettings?
        get() = layerListSettings.selectedLayer as? TextLayerSettings

    override fun getLayoutResource(): Int = ItemLayouts.textFontToolPanel

    override fun getHistoryLevel(): Int = USE_PARENT_HISTORY

    override fun getHistorySettings(): Array<Class<*>> = arrayOf(LayerListSettings::class.java)

    override fun onAttached(context: Context, panelView: View) {
        super.onAttached(context, panelView)
        // With no text layer selected the id is null, so only a null entry or one without an
        // identifier can match below.
        val fontId = currentTextLayerSettings?.stickerConfig?.font?.id
        val adapter = OptionAdapter()
        adapter.setData(uiConfigText.fontList)
        // The first entry with a matching identifier is marked; if none matches, null is passed as
        // the selection.
        adapter.setSelection(uiConfigText.fontList.firstOrNull { it?.identifier == fontId })
        adapter.setOnItemClickListener(this)
        listView = panelView.findViewById<HorizontalListView>(ListViewIds.optionList)?.also { it.adapter = adapter }
    }

    override fun onItemClick(item: AdapterItem) {
        // Nothing changes when the selection is no longer a text layer or the identifier names no
        // known Font asset; the cast expects the list to hold only FontItems.
        val layer = currentTextLayerSettings ?: return
        val font = assetConfig.findAssetOfType(Font::class.java, (item as FontItem).identifier) ?: return
        // The font is set before notifying, so listeners of the layer see the new font, and the
        // local state is saved only after that.
        layer.stickerConfig.font = font
        layer.notifyConfigChanged()
        saveLocalState()
    }

    override fun onDetached() {
        // Dropping the view reference lets the detached panel view be collected.
        listView = null
    }

    override fun createShowAnimator(panelView: View): Animator = TextToolPanel.slideAnimator(panelView, true)

    override fun createExitAnimator(panelView: View): Animator = TextToolPanel.slideAnimator(panelView, false)
}
