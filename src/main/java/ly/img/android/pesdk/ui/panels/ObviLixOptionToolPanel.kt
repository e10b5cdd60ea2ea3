/*
 * Serves as the main option panel for a selected ObviLix layer. It shows a main list from
 * obviLixConfig.optionList and, when the layout provides one, a quick option list. Both lists
 * dispatch taps by option id through ItemClickListener. onAttached captures the layer, syncs the
 * invert toggles and finds the color item with id 6; refresh and updateColorOption then keep that
 * swatch matching the layer's color. A tapped id may change the layer (invert, bring to front,
 * remove), undo or redo local state, or switch to another tool by id, and local state is saved
 * first whenever a tool is pushed.
 */
package ly.img.android.pesdk.ui.panels

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.view.View
import androidx.annotation.Keep
import app.events.StateHandler
import ly.img.android.pesdk.backend.model.state.LayerListSettings
import ly.img.android.pesdk.backend.model.state.layer.ObviLixLayerSettings
import ly.img.android.pesdk.backend.model.state.manager.Settings
import ly.img.android.pesdk.ui.adapter.AdapterItem
import ly.img.android.pesdk.ui.adapter.OptionAdapter
import ly.img.android.pesdk.ui.model.state.UiConfigObviLix
import ly.img.android.pesdk.ui.model.state.UiStateMenu
import ly.img.android.pesdk.ui.panels.item.ColorItem
import ly.img.android.pesdk.ui.panels.item.IdOptionItem
import ly.img.android.pesdk.ui.panels.item.ToggleOptionItem
import ly.img.android.pesdk.ui.widgets.HorizontalListView
import ly.img.android.pesdk.utils.DataSourceArrayList
import ly.img.android.pesdk.utils.ViewAnimatorListener
import res.ItemLayouts
import res.ListViewIds

open class ObviLixOptionToolPanel @Keep constructor(
  stateHandler: StateHandler
) : AbstractToolPanel(stateHandler) {
  protected val layerListSettings: LayerListSettings = stateHandler[LayerListSettings::class.java]
  protected val obviLixConfig: UiConfigObviLix = stateHandler[UiConfigObviLix::class.java]
  protected val menuState: UiStateMenu = stateHandler[UiStateMenu::class]
  /**
   * Assigned in onAttached, and that same list is handed to the main adapter.
   */
  protected lateinit var optionList: DataSourceArrayList<IdOptionItem>
  /**
   * Assigned only when the layout contains a quick option list view.
   */
  protected lateinit var quickOptionList: ArrayList<IdOptionItem>
  protected var horizontalList: HorizontalListView? = null
  protected var quickOptionListView: HorizontalListView? = null
  protected var quickOptionAdapter: OptionAdapter? = null
  protected var adapter: OptionAdapter? = null
  /**
   * Found in onAttached by option id 6; null when that item is not a ColorItem.
   */
  protected var colorOption: ColorItem? = null
  /**
   * Invert and color use this captured layer, while remove and bring-to-front read the live
   * selectedLayerSettings instead.
   */
  protected var layerSettings: ObviLixLayerSettings? = null

  override fun getLayoutResource(): Int {
    return Companion.layoutResource
  }

  public override fun onAttached(context: Context, panelView: View) {
    super.onAttached(context, panelView)

    optionList = obviLixConfig.optionList
    horizontalList = panelView.findViewById(ListViewIds.horizontalList)
    quickOptionListView = panelView.findViewById(ListViewIds.quickOptionList)

    adapter = OptionAdapter().apply {
      setData(optionList)
      setOnItemClickListener(ItemClickListener())
    }

    layerSettings = layerListSettings.selectedLayer as? ObviLixLayerSettings

    updateColorOption()

    // The quick list is optional; without its view, no quick adapter is built.
    quickOptionListView?.let { quickOptionListView ->
      quickOptionList = createQuickOptionList()

      quickOptionAdapter = OptionAdapter().apply {
        setData(quickOptionList)
        setOnItemClickListener(ItemClickListener())
      }

      quickOptionListView.setAdapter(quickOptionAdapter)

      // Every toggle is checked only when the layer is statically inverted, so with no layer all
      // toggles start unchecked.
      quickOptionList.forEach {
        if (it is ToggleOptionItem) {
          it.checked = layerSettings?.isInvertedStatic() == true
        }
      }
    }

    horizontalList?.setAdapter(adapter)

    // The loop does not stop at a match, so the last item with id 6 decides. It is kept if it is a
    // ColorItem; otherwise colorOption becomes null.
    for (item in optionList) {
      if (item.optionId == 6) {
        colorOption = item as? ColorItem
      }
    }
  }

  /**
   * Deactivates the selected layer before the base class handles the detach. A non-ObviLix
   * selection is skipped.
   */
  override fun onBeforeDetach(panelView: View, commit: Boolean): Int {
    selectedLayerSettings?.setActivated(false)

    return super.onBeforeDetach(panelView, commit)
  }

  public override fun onDetached() {}

  fun applyChanges() {
    applyLayerSettings()
  }

  /**
   * Flips the layer's static invert, then reads it back so the toggle mirrors the layer. Without a
   * layer the toggle ends unchecked.
   */
  fun toggleInvertOption(optionItem: ToggleOptionItem) {
    layerSettings?.let {
      it.setStaticInvert(!it.isInvertedStatic())
    }

    optionItem.checked = layerSettings?.isInvertedStatic() == true

    // Only the quick adapter redraws this item; the main list is not touched.
    quickOptionAdapter?.invalidateItem(optionItem)
  }

  open fun createQuickOptionList(): ArrayList<IdOptionItem> {
    return obviLixConfig.quickOptionList
  }

  fun openObviLix() {
    // Uses setToolById instead of pushToolById, unlike the open*Tool methods, and saves no local
    // state first.
    menuState.setToolById("imgly_tool_text_design")
  }

  /**
   * Removes the selected ObviLix layer from the layer list, then calls saveEndState. With no such
   * layer selected, neither step runs.
   */
  fun commitLayerSettings() {
    val layerSettings = selectedLayerSettings
    if (layerSettings != null) {
      layerListSettings.removeLayer(layerSettings)

      saveEndState()
    }
  }

  /**
   * Brings the selected layer to the front, then saves local state; nothing happens without an
   * ObviLix selection.
   */
  open fun applyLayerSettings() {
    val layerSettings = selectedLayerSettings
    if (layerSettings != null) {
      layerListSettings.bringToFront(layerSettings)

      saveLocalState()
    }
  }

  /**
   * Slides the panel down by the main list's height, falling back to the panel height, while
   * fading it out over 300 ms.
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
   * Picks one of three sets depending on which lists exist, and each present list fades in and
   * slides up from its own height. With neither list the set is returned empty.
   */
  override fun createShowAnimator(panelView: View): Animator {
    val list = horizontalList
    val list2 = quickOptionListView

    val r = AnimatorSet()

    if (list != null) {
      if (list2 != null) {
        r.playTogether(
          ObjectAnimator.ofFloat(
            list,
            "alpha",
            0f,
            1f
          ),
          ObjectAnimator.ofFloat(list2, "alpha", 0f, 1f),
          ObjectAnimator.ofFloat(
            list,
            "translationY",
            list.height.toFloat(),
            0f
          ),
          ObjectAnimator.ofFloat(
            list2,
            "translationY",
            list2.height.toFloat(),
            0f
          )
        )

        r.addListener(ViewAnimatorListener(list, list2))
      } else {
        r.playTogether(
          ObjectAnimator.ofFloat(
            list,
            "alpha",
            0f,
            1f
          ),
          ObjectAnimator.ofFloat(
            list,
            "translationY",
            list.height.toFloat(),
            0f
          )
        )

        r.addListener(ViewAnimatorListener(list))
      }
    } else if (list2 != null) {
      r.playTogether(
        ObjectAnimator.ofFloat(list2, "alpha", 0f, 1f),
        ObjectAnimator.ofFloat(
          list2,
          "translationY",
          list2.height.toFloat(),
          0f
        )
      )

      r.addListener(ViewAnimatorListener(list2))
    }
    r.duration = 300
    return r
  }

  override fun getHistorySettings(): Array<Class<out Settings<*>>>? {
    return arrayOf(LayerListSettings::class.java)
  }

  private val selectedLayerSettings: ObviLixLayerSettings?
    get() {
      val layerSettings = layerListSettings.selectedLayer
      return layerSettings as? ObviLixLayerSettings
    }

  /**
   * Only an ObviLix selection updates the stored layer and the color swatch; other selections
   * leave both unchanged.
   */
  override fun refresh() {
    val layerSettings = layerListSettings.selectedLayer
    if (layerSettings is ObviLixLayerSettings) {

      this.layerSettings = layerListSettings.selectedLayer as ObviLixLayerSettings

      updateColorOption()
    }
  }

  /**
   * Local state is saved before the color panel is pushed.
   */
  open fun openColorTool() {
    saveLocalState()
    menuState.pushToolById(ObviLixColorToolPanel.TOOL_ID)
  }

  open fun openDurationTool() {
    saveLocalState()
    menuState.pushToolById("imgly_tool_sprite_duration")
  }

  open fun openLayoutTool() {
    saveLocalState()
    menuState.pushToolById("imgly_tool_text_design_layout")
  }

  /**
   * Needs both a captured layer and a found color item. It copies the layer's color onto the
   * swatch and redraws only that item.
   */
  fun updateColorOption() {
    val layerSettings = layerSettings ?: return
    val option = colorOption ?: return

    option.color = layerSettings.color

    adapter?.invalidateItem(option)
  }

  inner class ItemClickListener : OptionAdapter.OptionAdapterListener {
    override fun onItemClick(adapterItem: AdapterItem?) {
      selectOption(adapterItem as IdOptionItem?)
    }

    fun selectOption(option: IdOptionItem?) {
      // A null option or an unknown id does nothing. Id 0 expects a ToggleOptionItem, and
      // the cast throws for any other type.
      when (option?.optionId) {
        0 -> toggleInvertOption(option as ToggleOptionItem)
        6 -> openColorTool()
        7 -> openLayoutTool()
        8 -> openDurationTool()
        5 -> openObviLix()
        2 -> commitLayerSettings()
        1 -> applyChanges()
        3 -> undoLocalState()
        4 -> redoLocalState()
        else -> {
          // Do nothing
        }
      }
    }
  }

  companion object {
    val layoutResource = ItemLayouts.textDesignToolPanel
  }
}
