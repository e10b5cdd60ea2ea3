/*
 * Edits the image sticker layer that is currently selected, using a seek slider and two horizontal
 * option lists taken from the panel layout. onAttached binds the views and adapters and then calls
 * refresh, which looks up the selected layer and narrows the configured option list to the ids
 * that sticker's data source allows. Taps from either list reach onOptionSelected through
 * onItemClick and are dispatched by numeric id: some open other tools on the menu state, some
 * change the sticker directly, and ids 10–13 choose the adjustment the slider edits. activeOption,
 * stickerSettings and currentAnimator are shared between these paths, and the sticker setters do
 * nothing while stickerSettings is null.
 */
package ly.img.android.pesdk.ui.panels

import assets.ItemDataSource
import adjustments.AdjustmentType
import sticker.StickerLayouts
import app.events.StateHandler
import app.picker.FilteredSelectionList
import res.ListViewIds
import common.TriState

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.view.View

import androidx.annotation.Keep

import java.util.ArrayList

import ly.img.android.pesdk.backend.model.state.LayerListSettings
import ly.img.android.pesdk.backend.model.state.TransformSettings
import ly.img.android.pesdk.backend.model.state.layer.ImageStickerLayerSettings
import ly.img.android.pesdk.backend.model.state.layer.SpriteLayerSettings
import ly.img.android.pesdk.ui.adapter.AdapterItem
import ly.img.android.pesdk.ui.adapter.OptionAdapter
import ly.img.android.pesdk.ui.model.state.UiConfigSticker
import ly.img.android.pesdk.ui.model.state.UiStateMenu
import ly.img.android.pesdk.ui.panels.item.CheckableItem
import ly.img.android.pesdk.ui.panels.item.IdOptionItem
import ly.img.android.pesdk.ui.panels.item.ThumbnailOptionItem
import ly.img.android.pesdk.ui.widgets.HorizontalListView
import ly.img.android.pesdk.ui.widgets.SeekSlider
import ly.img.android.pesdk.utils.DataSourceArrayList
import ly.img.android.pesdk.utils.ViewAnimatorListener

open class StickerOptionToolPanel @Keep constructor(stateHandler: StateHandler) : AbstractToolPanel(stateHandler), OptionAdapter.OptionAdapterListener, SeekSlider.OnSeekListener {
    /**
     * Holds the selected layer only when it is an ImageStickerLayerSettings, otherwise null;
     * refresh assigns it and onDetached clears it.
     */
    private var stickerSettings: ImageStickerLayerSettings? = null

    private lateinit var optionsListView: HorizontalListView

    private lateinit var quickOptionListView: HorizontalListView

    private lateinit var listAdapter: OptionAdapter

    private lateinit var quickListAdapter: OptionAdapter

    private lateinit var optionList: FilteredSelectionList

    private lateinit var quickOptionList: ArrayList<AdapterItem>

    private lateinit var seekBar: SeekSlider

    /**
     * Picks what the slider edits and where its range comes from; NONE animates the slider out of
     * view.
     */
    private var activeOption = AdjustmentType.NONE

    /**
     * Holds the running slider transition so the next transition can cancel it before starting its
     * own.
     */
    private var currentAnimator: AnimatorSet? = null

    /**
     * Computed in refresh and read by the list filter to decide whether option 15 is shown.
     */
    private var temporaryEditAllowed: Boolean = false

    private val layerListSettings: LayerListSettings = getStateHandler().getSettings(LayerListSettings::class.java)

    /**
     * Falls back to -1 without a sticker; populateOptionList uses the value as a thumbnail index.
     */
    open val inkColor: Int
        get() {
            val settings: SpriteLayerSettings? = stickerSettings
            return settings?.getColorizeColor()
                    ?: -1
        }

    private val stickerConfig: UiConfigSticker = getStateHandler().getStateModel(UiConfigSticker::class.java)

    open val uiStateMenu: UiStateMenu
        get() = stateHandler.getStateModel(UiStateMenu::class.java)

    /**
     * Returns POSITIVE_INFINITY when no sticker is selected, and that value then becomes the
     * slider's animation target.
     */
    open val opacity: Float
        get() {
            val settings: SpriteLayerSettings? = stickerSettings
            return settings?.getOpacity()
                    ?: Float.POSITIVE_INFINITY
        }

    open val saturation: Float
        get() {
            val settings: SpriteLayerSettings? = stickerSettings
            return settings?.getSaturation()
                    ?: Float.POSITIVE_INFINITY
        }

    open val tintColor: Int
        get() {
            val settings: SpriteLayerSettings? = stickerSettings
            return settings?.getSolidColor()
                    ?: -1
        }

    /**
     * Options that open another tool or apply a one-off change reset activeOption to NONE, while
     * ids 10–13 toggle, so tapping contrast twice goes CONTRAST then NONE. Ids 0, 5, 7, 8, 9 and
     * 16 leave activeOption unchanged, and unknown ids are ignored. For id 15 the reset runs
     * before the background toggle, for the others after the action.
     */
    open fun onOptionSelected(entity: IdOptionItem) {
        when (entity.optionId) {
            0 -> openStickerSelection()
            15 -> {
                toggleActiveOption(AdjustmentType.NONE)
                resetStickerSettings()
            }
            2 -> {
                selectInkColorOption()
                toggleActiveOption(AdjustmentType.NONE)
            }
            1 -> {
                selectTintColorOption()
                toggleActiveOption(AdjustmentType.NONE)
            }
            12 -> toggleActiveOption(AdjustmentType.BRIGHTNESS)
            10 -> toggleActiveOption(AdjustmentType.CONTRAST)
            11 -> toggleActiveOption(AdjustmentType.SATURATION)
            13 -> toggleActiveOption(AdjustmentType.OPACITY)
            5 -> flipSticker()
            4 -> {
                setFlipped(true)
                toggleActiveOption(AdjustmentType.NONE)
            }
            3 -> {
                setFlipped(false)
                toggleActiveOption(AdjustmentType.NONE)
            }
            14 -> {
                showStickerSelectionMenu()
                toggleActiveOption(AdjustmentType.NONE)
            }
            16 -> showSpriteDurationMenu()
            6 -> {
                duplicateSticker()
                toggleActiveOption(AdjustmentType.NONE)
            }
            7 -> removeSticker()
            9 -> undoLocalState()
            8 -> redoLocalState()
            else -> {

            }
        }
    }

    open fun selectInkColorOption() {
        showInkColorMenu()
    }

    open fun selectTintColorOption() {
        showTintColorMenu()
    }

    open fun openStickerSelection() {
        uiStateMenu.setToolById("imgly_tool_sticker_selection")
    }

    open fun showStickerSelectionMenu() {
        uiStateMenu.pushToolById("imgly_tool_sticker_selection")
    }

    open fun showSpriteDurationMenu() {
        saveLocalState()
        uiStateMenu.pushToolById("imgly_tool_sprite_duration")
    }

    open fun showInkColorMenu() {
        uiStateMenu.pushToolById("imgly_tool_sticker_ink_color")
    }

    open fun showTintColorMenu() {
        uiStateMenu.pushToolById("imgly_tool_sticker_tint_color")
    }

    /**
     * Each setter writes one value and then calls ensureColorFilterMatrix on the same settings;
     * with no sticker selected the whole block is skipped.
     */
    open fun setBrightness(value: Float) {
        stickerSettings?.run { setBrightness(value); ensureColorFilterMatrix() }
    }

    open val brightness: Float
        get() {
            val settings: SpriteLayerSettings? = stickerSettings
            return settings?.brightnessValue
                    ?: Float.POSITIVE_INFINITY
        }

    open fun setContrast(value: Float) {
        stickerSettings?.run { setContrast(value); ensureColorFilterMatrix() }
    }

    open val contrast: Float
        get() {
            val settings: SpriteLayerSettings? = stickerSettings
            return settings?.contrastValue
                    ?: Float.POSITIVE_INFINITY
        }

    open fun setOpacity(value: Float) {
        stickerSettings?.run { setOpacity(value); ensureColorFilterMatrix() }
    }

    open fun setSaturation(value: Float) {
        stickerSettings?.run { setSaturation(value); ensureColorFilterMatrix() }
    }

    /**
     * Choosing the active adjustment again returns to NONE and clears the list selection;
     * otherwise the new choice replaces the old one. The selection is cleared only on that
     * identity match, so NONE while CONTRAST is active keeps the selection, but NONE while already
     * NONE clears it. Every call re-runs the slider animation.
     */
    private fun toggleActiveOption(adjustment: AdjustmentType) {
        if (activeOption === adjustment) {
            activeOption = AdjustmentType.NONE
            listAdapter.setSelection(null)
        } else {
            activeOption = adjustment
        }
        animateSeekBarTransition()
    }

    open fun flipSticker() {
        // Sets the sticker's rotation to the negated image rotation from TransformSettings, for
        // example 90 becomes -90; the local state is saved even when no sticker is selected.
        stickerSettings?.setRotation(-stateHandler.getSettings(TransformSettings::class.java).rotation)
        saveLocalState()
    }

    /**
     * true calls flipVertical and false calls flipHorizontal; ids 4 and 3 pass these values.
     */
    open fun setFlipped(flip: Boolean) {
        stickerSettings?.run {
            if (flip) flipVertical()
            else flipHorizontal()
        }
        saveLocalState()
    }

    /**
     * Saves the end state rather than the local state, and only when a sticker was selected and
     * removed.
     */
    open fun removeSticker() {
        stickerSettings?.run {
            layerListSettings.removeLayer(this)
            saveEndState()
        }
    }

    /**
     * Reached through id 6; both bringToFront and the local save run only while a sticker is
     * selected.
     */
    open fun duplicateSticker() {
        stickerSettings?.run {
            layerListSettings.bringToFront(this)
            saveLocalState()
        }
    }

    /**
     * Reached through id 15; the filter later re-syncs that option's checked mark with
     * removeBackground.
     */
    open fun resetStickerSettings() {
        stickerSettings?.run {
            toggleRemoveBackground()
            saveLocalState()
        }
    }

    /**
     * Builds the set of allowed ids. 14, 13 and 16 are always included, 15 is added for temporary
     * configs, and the mode adds 2, 1, or 12/10/11. A non-temporary COLORIZED_STICKER, for
     * example, gives [14, 13, 16, 2]. Any other mode throws RuntimeException before the list is
     * touched.
     */
    open fun populateOptionList(config: ItemDataSource) {
        // Option ids as handled in onOptionSelected
        val visibleOptions = ArrayList<Int>()

        visibleOptions.add(14)
        visibleOptions.add(13)
        visibleOptions.add(16)

        if (config.isTemporary()) {
            visibleOptions.add(15)
        }

        when (config.optionMode) {
            ItemDataSource.StickerOptionMode.COLORIZED_STICKER -> visibleOptions.add(2)
            ItemDataSource.StickerOptionMode.SOLID_STICKER -> visibleOptions.add(1)
            ItemDataSource.StickerOptionMode.ADJUSTMENT_OPTIONS -> {
                visibleOptions.add(12)
                visibleOptions.add(10)
                visibleOptions.add(11)
            }
            ItemDataSource.StickerOptionMode.NO_OPTIONS -> {

            }
            else -> throw RuntimeException("Not supported option mode")
        }

        // The item list is set again before the filter is attached, so the filter applies to the
        // config's current options.
        optionList.setItemList(stickerConfig.optionList as DataSourceArrayList<Any?>)
        optionList.setFilter(StickerOptionListFilter(visibleOptions, this))

        // Search for thumbnail options and set the thumbnail index
        for (item in optionList) {
            if (item !is ThumbnailOptionItem) {
                continue
            }

            // Only reached with a sticker config, which requires a selected sticker, so these are
            // the sticker's real colors rather than the -1 fallback.
            if (item.optionId == 2) {
                item.thumbnailIndex = inkColor
            } else if (item.optionId == 1) {
                item.thumbnailIndex = tintColor
            }
        }
    }

    /**
     * optionList is assigned in onAttached after the slider and both list views, so once it is
     * initialized those views are too; calls made before attach return here instead of touching
     * lateinit views.
     */
    open fun animateSeekBarTransition() {
        if (!this::optionList.isInitialized) {
            return
        }

        val newValue: Float = when (activeOption) {
            AdjustmentType.SATURATION -> saturation
            AdjustmentType.BRIGHTNESS -> brightness
            // Positive contrast is halved for display, so a stored 1.6 shows as 0.8 while -0.4
            // stays -0.4; onValueChanged doubles it back.
            AdjustmentType.CONTRAST -> contrast.let { if (it > 0f) it / 2 else it }
            AdjustmentType.OPACITY -> opacity
            AdjustmentType.NONE -> 0f
        }

        val show = activeOption !== AdjustmentType.NONE

        // Cancelling fires the old listener's onAnimationCancel before its onAnimationEnd, so its
        // cancelled flag stops it from overriding visibility mid-transition.
        if (currentAnimator != null) {
            currentAnimator!!.cancel()
            currentAnimator = null
        }

        val set = AnimatorSet()
        // Range, value and alpha move together toward the chosen adjustment. When hidden, the
        // slider drops by its own height and the quick list follows, with the quick list's start
        // taken from the slider's translationY.
        set.playTogether(
                ObjectAnimator.ofFloat(seekBar, "min", seekBar.min, activeOption.min),
                ObjectAnimator.ofFloat(seekBar, "max", seekBar.max, activeOption.max),
                ObjectAnimator.ofFloat(seekBar, "value", seekBar.value, newValue),
                ObjectAnimator.ofFloat(seekBar, "alpha", seekBar.alpha, if (show) 1f else 0f),
                ObjectAnimator.ofFloat(seekBar, "translationY", seekBar.translationY, if (show) 0f else seekBar.height.toFloat()),
                ObjectAnimator.ofFloat(quickOptionListView, "translationY", seekBar.translationY, if (show) 0f else seekBar.height.toFloat())
        )

        set.addListener(object : Animator.AnimatorListener {
            internal var cancelled = false

            override fun onAnimationStart(animator: Animator) {
                // Made visible at start so that a fade-in can be seen.
                seekBar.visibility = View.VISIBLE
            }

            override fun onAnimationEnd(animator: Animator) {
                if (!cancelled) {
                    // A slider faded to alpha 0 becomes INVISIBLE, which keeps its layout space.
                    seekBar.visibility = if (seekBar.alpha == 0f) View.INVISIBLE else View.VISIBLE
                }
            }

            override fun onAnimationCancel(animator: Animator) {
                cancelled = true
            }

            override fun onAnimationRepeat(animator: Animator) {}
        })
        set.duration = 300
        currentAnimator = set
        set.start()
    }

    /**
     * Inverse of the display mapping: a positive 0.8 is stored as 1.6 and negatives pass through.
     * With NONE, drags change nothing.
     */
    override fun onValueChanged(seekBar: SeekSlider, value: Float) {
        when (activeOption) {
            AdjustmentType.BRIGHTNESS -> setBrightness(value)
            AdjustmentType.CONTRAST -> setContrast(
                    if (value > 0f) {
                        value * 2
                    } else {
                        value
                    }
            )
            AdjustmentType.OPACITY -> setOpacity(value)
            AdjustmentType.SATURATION -> setSaturation(value)
            else -> {

            }
        }
    }

    /**
     * Fades the whole panel and slides it down by the options list height over 300 ms.
     */
    override fun createExitAnimator(panelView: View): Animator {
        val set = AnimatorSet()
        set.playTogether(
                ObjectAnimator.ofFloat(panelView, "alpha", 1f, 0f),
                ObjectAnimator.ofFloat(panelView, "translationY", 0f, optionsListView.height.toFloat())
        )
        set.addListener(ViewAnimatorListener(panelView))
        set.duration = 300
        return set
    }

    /**
     * The options list rises from its own height to 0, and the quick list moves from half its
     * height to the slider's height, which is the same resting offset onAttached gives it while
     * the slider is hidden.
     */
    override fun createShowAnimator(panelView: View): Animator {
        val set = AnimatorSet()
        set.playTogether(
                ObjectAnimator.ofFloat(optionsListView, "alpha", 0f, 1f),
                ObjectAnimator.ofFloat(quickOptionListView, "alpha", 0f, 1f),
                ObjectAnimator.ofFloat(optionsListView, "translationY", optionsListView.height.toFloat(), 0f),
                ObjectAnimator.ofFloat(quickOptionListView, "translationY", quickOptionListView.height / 2f, seekBar.height.toFloat())
        )
        set.addListener(ViewAnimatorListener(optionsListView, quickOptionListView))
        set.duration = 300
        return set
    }

    /**
     * Both adapters report here, so every item in either list must be an IdOptionItem or the cast
     * throws.
     */
    override fun onItemClick(item: AdapterItem) {
        val entity = item as IdOptionItem
        onOptionSelected(entity)
    }

    /**
     * Saves once when a drag ends rather than on every value change.
     */
    override fun onSeekFinished(seekBar: SeekSlider, value: Float) {
        saveLocalState()
    }

    override fun getLayoutResource(): Int {
        return Companion.layoutResource
    }

    /**
     * Only LayerListSettings takes part in this panel's history.
     */
    override fun getHistorySettings(): Array<Class<*>>? {
        return arrayOf<Class<*>>(LayerListSettings::class.java)
    }

    /**
     * The slider starts hidden, with alpha 0 and shifted down by its height, over a -1 to 1 range
     * until an adjustment sets its own range.
     */
    override fun onAttached(context: Context, panelView: View) {
        super.onAttached(context, panelView)
        seekBar = panelView.findViewById<View>(ListViewIds.seekSlider) as SeekSlider
        optionsListView = panelView.findViewById<View>(ListViewIds.optionList) as HorizontalListView
        optionsListView.itemAnimator = null
        quickOptionListView = panelView.findViewById<View>(ListViewIds.quickOptionList) as HorizontalListView

        seekBar.setOnSeekBarChangeListener(this)
        seekBar.setRange(-1f, 1f)
        seekBar.alpha = 0f
        seekBar.value = 0f
        seekBar.translationY = seekBar.height.toFloat()
        quickOptionListView.translationY = seekBar.height.toFloat()

        listAdapter = OptionAdapter()
        optionList = createOptionList()
        listAdapter.setOnItemClickListener(this)
        listAdapter.setDataSource(optionList)
        optionsListView.setAdapter(listAdapter)

        quickListAdapter = OptionAdapter()
        quickOptionList = createQuickOptionList()
        quickListAdapter.setData(quickOptionList)
        quickListAdapter.setOnItemClickListener(this)
        quickOptionListView.setAdapter(quickListAdapter)

        // Binds the selected sticker only after both adapters exist, because refresh filters
        // optionList and animates the slider.
        refresh()
    }

    /**
     * Deactivates the sticker before the base class runs its detach logic.
     */
    override fun onBeforeDetach(panelView: View, wasAttached: Boolean): Int {
        stickerSettings?.setActivated(false)
        return super.onBeforeDetach(panelView, wasAttached)
    }

    override fun onDetached() {
        stickerSettings = null
    }

    /**
     * stickerSettings is read first because stickerItemConfig and temporaryEditAllowed depend on
     * it, and temporaryEditAllowed is set before filtering because the filter reads it. Without a
     * config the option list keeps its previous contents, and the final call resets the slider to
     * NONE.
     */
    override fun refresh() {
        stickerSettings = findStickerSettings()
        val config = stickerItemConfig
        // True only for a temporary config whose sticker reports background removal support as
        // YES; with no sticker it is false.
        temporaryEditAllowed = (config != null && config.isTemporary() && TriState.YES == stickerSettings?.bgRemovalSupport)

        stickerItemConfig?.let { populateOptionList(it) }

        toggleActiveOption(AdjustmentType.NONE)
    }

    /**
     * The list stays unfiltered until populateOptionList attaches a filter.
     */
    open fun createOptionList(): FilteredSelectionList {
        val list = FilteredSelectionList()
        list.setItemList(this.stickerConfig.optionList as DataSourceArrayList<Any?>)

        return list
    }

    open val stickerItemConfig: ItemDataSource?
        get() = stickerSettings?.stickerConfigValue

    /**
     * Returns null when nothing is selected or the selected layer is another kind.
     */
    private fun findStickerSettings(): ImageStickerLayerSettings? {
        val layer = layerListSettings.selectedLayer
        return if (layer is ImageStickerLayerSettings) {
            layer
        } else null
    }

    /**
     * The cast does not copy, so the adapter shares the config's own list object.
     */
    open fun createQuickOptionList(): ArrayList<AdapterItem> {
        return this.stickerConfig.quickOptionList as ArrayList<AdapterItem>
    }

    /**
     * Decides visibility per item from the allowed-id list built in populateOptionList.
     */
    private class StickerOptionListFilter(private val list: ArrayList<Int>, private val panel: StickerOptionToolPanel) : FilteredSelectionList.SelectionFilter {
        override fun accept(`object`: Any?): Boolean {
            return isOptionVisible(`object` as IdOptionItem)
        }

        private fun isOptionVisible(item: IdOptionItem): Boolean {
            // Any id outside the allowed list stays hidden, whatever its type.
            if (!list.contains(item.optionId)) return false

            // Remove background option: keep its checked state in sync with the sticker
            if (15 == item.optionId) {
                val settings = panel.stickerSettings
                val checked = settings?.removeBackground ?: false
                val checkableItem = item as? CheckableItem
                // An item that is not a CheckableItem is invalidated on every check, and a
                // checkable one only when its mark differs.
                if (checkableItem == null || checked != checkableItem.checked) {
                    checkableItem?.checked = checked
                    panel.listAdapter.invalidateItem(item)
                }

                // Even when listed, option 15 shows only when refresh allowed temporary edits.
                return panel.temporaryEditAllowed
            }
            return true
        }
    }

    companion object {

        /**
         * Returned by getLayoutResource as the panel's layout.
         */
        val layoutResource: Int = StickerLayouts.stickerOptionPanel
    }
}
