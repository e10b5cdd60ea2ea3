/*
 * Shows the configured ObviLix designs in a horizontal list and applies a tapped design to the
 * selected ObviLix layer. onAttached builds an OptionAdapter over obviLixConfig.obviLixList and
 * captures the selected layer. It then marks that layer's current design through setSelection, and
 * only after that hands the adapter to the list. refresh repeats the capture and marking whenever
 * the selection is an ObviLix layer. Taps go through ItemClickListener, which resolves the item
 * against AssetConfig's ObviLix asset map and writes the design and a fresh seed to the layer,
 * plus the design name to the UI state.
 */
package ly.img.android.pesdk.ui.panels

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.view.View
import androidx.annotation.Keep
import app.events.StateHandler
import obvilix.ObviLix
import ly.img.android.pesdk.backend.model.state.AssetConfig
import ly.img.android.pesdk.backend.model.state.LayerListSettings
import ly.img.android.pesdk.backend.model.state.layer.ObviLixLayerSettings
import ly.img.android.pesdk.backend.model.state.manager.Settings
import ly.img.android.pesdk.ui.adapter.AdapterItem
import ly.img.android.pesdk.ui.adapter.OptionAdapter
import ly.img.android.pesdk.ui.model.state.UiConfigObviLix
import ly.img.android.pesdk.ui.model.state.UiStateObviLix
import ly.img.android.pesdk.ui.panels.item.ObviLixOptionItem
import ly.img.android.pesdk.ui.utils.DataSourceIdItemList
import ly.img.android.pesdk.ui.widgets.HorizontalListView
import ly.img.android.pesdk.utils.ViewAnimatorListener
import res.ItemLayouts
import res.ListViewIds

open class ObviLixLayoutToolPanel @Keep constructor(
  stateHandler: StateHandler
) : AbstractToolPanel(stateHandler) {

  protected val obviLixUiState: UiStateObviLix =
    stateHandler[UiStateObviLix::class]
  protected val layerListSettings: LayerListSettings =
    stateHandler[LayerListSettings::class]
  protected val obviLixConfig: UiConfigObviLix =
    stateHandler[UiConfigObviLix::class]
  protected val assetConfig: AssetConfig =
    stateHandler[AssetConfig::class]
  /**
   * Assigned in onAttached; setSelection reads it, so it needs a prior attach.
   */
  protected lateinit var obviLixList: DataSourceIdItemList
  /**
   * Unlike selectedLayerSettings, this keeps its last value when the selection moves to a layer of
   * another type.
   */
  protected var currentLayerSettings: ObviLixLayerSettings? = null
  protected var horizontalList: HorizontalListView? = null
  protected var adapter: OptionAdapter? = null

  /**
   * Re-read from layerListSettings on every access, so it always reflects the live selection.
   */
  private val selectedLayerSettings: ObviLixLayerSettings?
    get() {
      val layerSettings = layerListSettings.selectedLayer
      return layerSettings as? ObviLixLayerSettings
    }

  override fun getLayoutResource(): Int {
    return Companion.layoutResource
  }

  public override fun onAttached(context: Context, panelView: View) {
    super.onAttached(context, panelView)
    obviLixList = obviLixConfig.obviLixList
    horizontalList = panelView.findViewById(ListViewIds.horizontalList)

    val adapter = OptionAdapter().apply {
      setData(obviLixList)
      setOnItemClickListener(ItemClickListener())
    }

    this.adapter = adapter

    // Another layer type leaves currentLayerSettings unchanged, so a value from an earlier attach
    // remains.
    if (layerListSettings.selectedLayer is ObviLixLayerSettings) {
      currentLayerSettings = layerListSettings.selectedLayer as ObviLixLayerSettings
    }

    // The selection and scroll target are set before the adapter is attached to the list.
    setSelection()

    horizontalList?.setAdapter(adapter)
  }

  /**
   * Does not call super and keeps currentLayerSettings, the adapter and the list reference.
   */
  public override fun onDetached() {}

  /**
   * Fades the panel out while sliding it down by the list's height, or by the panel's own height
   * without a list. For example, a 120 px list moves the panel's translationY from 0 to 120.
   */
  override fun createExitAnimator(panelView: View): Animator {
    val r = AnimatorSet()

    r.playTogether(
      ObjectAnimator.ofFloat(panelView, "alpha", 1f, 0f),
      ObjectAnimator.ofFloat(
        panelView,
        "translationY",
        0f,
        (horizontalList?.height ?: panelView.height).toFloat()
      )
    )

    r.addListener(ViewAnimatorListener(panelView))
    r.duration = 300
    return r
  }

  /**
   * Only the list is animated, not the whole panel. Without a list the set has no children and
   * carries only its 300 ms duration.
   */
  override fun createShowAnimator(panelView: View): Animator {
    val r = AnimatorSet()
    val first = horizontalList
    if (first != null) {
      r.playTogether(
        ObjectAnimator.ofFloat(first, "alpha", 0f, 1f),
        ObjectAnimator.ofFloat(first, "translationY", first.height.toFloat(), 0f)
      )

      r.addListener(ViewAnimatorListener(first))
    }
    r.duration = 300
    return r
  }

  override fun getHistorySettings(): Array<Class<out Settings<*>>>? {
    return arrayOf(LayerListSettings::class.java)
  }

  /**
   * A non-ObviLix selection leaves the stored layer and the list's selection as they were.
   */
  override fun refresh() {
    val layerSettings = layerListSettings.selectedLayer
    if (layerSettings is ObviLixLayerSettings) {
      currentLayerSettings = layerListSettings.selectedLayer as ObviLixLayerSettings

      setSelection()
    }
  }

  fun setSelection() {
    // The list is read first, so an unattached panel fails here
    val obviLixList = obviLixList
    // The design is matched by the sticker config id. A layer without one returns here before any
    // state is saved.
    val designName = currentLayerSettings?.stickerConfig?.id
    if (designName == null) return
    // An id that is not found also returns, leaving the adapter and scroll position unchanged.
    val option: ObviLixOptionItem = obviLixList.findByIdRecursive(
      designName
    ) as ObviLixOptionItem? ?: return
    adapter?.selectedItem = option
    horizontalList?.scrollToItem(option)

    // Local state is saved only after a matching item has been selected.
    saveLocalState()
  }

  inner class ItemClickListener : OptionAdapter.OptionAdapterListener {
    fun selectItem(item: ObviLixOptionItem?) {
      // Uses the live selection rather than currentLayerSettings. Nothing changes when no text
      // design layer is selected or the item does not resolve to a ObviLix.
      val layerSettings = selectedLayerSettings ?: return

      val obviLix = item?.resolveOption(
        assetConfig.getAssetMapFor(ObviLix::class.java)
      ) as ObviLix? ?: return

      // A new seed from System.nanoTime() is written on every tap, so tapping the same design
      // again still changes the layer's seed.
      obviLixUiState.designName = obviLix.id
      layerSettings.stickerConfig = obviLix
      layerSettings.seed = System.nanoTime()

      saveLocalState()
    }

    override fun onItemClick(adapterItem: AdapterItem?) {
      // Items must be ObviLixOptionItem or null; any other type makes this cast throw.
      selectItem(adapterItem as ObviLixOptionItem?)
    }
  }

  companion object {
    val layoutResource = ItemLayouts.textDesignToolPanel
  }
}
