/*
 * Builds and drives the option bar shown while a text layer is selected: a main option list and a
 * quick canvas list, both filled from UiConfigText, send every click through onItemClick to
 * handleOptionClick. That method maps numeric option ids to actions on the cached
 * TextLayerSettings or to pushes of other tools onto the menu state. On attach the panel caches
 * the selected text layer and copies its alignment and colors into local fields, which then seed
 * the color and alignment items. refresh re-reads the selection and writes current values back
 * into those items, and onDetached drops the cached layer.
 */
package ly.img.android.pesdk.ui.panels

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Paint
import android.view.View
import androidx.annotation.Keep
import ly.img.android.pesdk.backend.model.state.HistoryState
import ly.img.android.pesdk.backend.model.state.LayerListSettings
import ly.img.android.pesdk.backend.model.state.TransformSettings
import ly.img.android.pesdk.backend.model.state.layer.TextLayerSettings
import ly.img.android.pesdk.ui.adapter.AdapterItem
import ly.img.android.pesdk.ui.adapter.OptionAdapter
import ly.img.android.pesdk.ui.model.state.UiConfigText
import ly.img.android.pesdk.ui.model.state.UiStateMenu
import ly.img.android.pesdk.ui.model.state.UiStateText
import ly.img.android.pesdk.ui.panels.item.AlignmentItem
import ly.img.android.pesdk.ui.panels.item.BindablePanelItem
import ly.img.android.pesdk.ui.panels.item.IconItem
import ly.img.android.pesdk.ui.panels.item.IdOptionItem
import ly.img.android.pesdk.ui.panels.item.ImagePairItem
import ly.img.android.pesdk.ui.widgets.HorizontalListView
import ly.img.android.pesdk.utils.ViewAnimatorListener
import res.ItemLayouts
import res.ListViewIds
import app.events.StateHandler

/**
 * Tool panel that is used on editing font text layer's
 */
open class TextOptionToolPanel @Keep
constructor(stateHandler: StateHandler)
    : AbstractToolPanel(stateHandler), OptionAdapter.OptionAdapterListener {

    // Both adapters and quickOptionList are set only in onAttached, so calling
    // refreshOptionValues, cycleAlignment or the update*States methods before attach throws
    // UninitializedPropertyAccessException.
    private lateinit var listAdapter: OptionAdapter
    private lateinit var quickListAdapter: OptionAdapter

    private lateinit var quickOptionList: ArrayList<IdOptionItem>
    private val layerListSettings: LayerListSettings = stateHandler.getSettings(LayerListSettings::class.java) as LayerListSettings
    // Cached selection taken in onAttached and refresh and cleared in onDetached; layer actions
    // act on this copy, and each call on it is skipped while it is null.
    private var textLayerSettings: TextLayerSettings? = null
    private val uiConfigText: UiConfigText = stateHandler.getSettings(UiConfigText::class.java) as UiConfigText
    private val uiStateText: UiStateText = stateHandler.getStateModel(UiStateText::class.java) as UiStateText

    private lateinit var optionsListView: HorizontalListView
    private lateinit var quickOptionListView: HorizontalListView
    // Set only in onAttached when the option list holds an item with id 3, 4 or 5 of the matching
    // type; otherwise they stay null and updates to them are skipped.
    private var alignItem: AlignmentItem? = null
    private var foregroundColorItem: ImagePairItem? = null
    private var backgroundColorItem: ImagePairItem? = null
    // Local mirrors of the selected layer's config that fall back to the UiConfigText defaults;
    // createOptionItems copies them into the items.
    private var alignment = Paint.Align.LEFT
    private var foregroundColor: Int
    private var backgroundColor: Int

    // Taken at construction so the color fields hold a value before onAttached overwrites them.
    init {
        foregroundColor = uiConfigText.defaultTextColor
        backgroundColor = uiConfigText.defaultBackgroundColor
    }

    // Declares LayerListSettings as the settings covered by this panel's history.
    override fun getHistorySettings(): Array<Class<*>> = arrayOf(LayerListSettings::class.java)

    override fun getLayoutResource(): Int = layoutResId

    // Null when nothing is selected or when the selected layer is not a text layer.
    private val currentTextLayerSettings: TextLayerSettings?
        get() = layerListSettings.selectedLayer as? TextLayerSettings

    open val menuState: UiStateMenu
        get() = stateHandler.getStateModel(UiStateMenu::class.java) as UiStateMenu

    // Records local history only when the active tool's panel class is exactly the runtime class,
    // so a subclass compares against its own class.
    open fun onMenuStateChanged(menuState: UiStateMenu) {
        if (menuState.currentTool.panelClass == javaClass) {
            saveLocalState()
        }
    }

    override fun onAttached(context: Context, panelView: View) {
        super.onAttached(context, panelView)

        // Order matters: the alignment and color fields must be set before createOptionItems,
        // which copies them into the items.
        textLayerSettings = currentTextLayerSettings
        val stickerConfig = textLayerSettings?.stickerConfig
        alignment = stickerConfig?.align ?: Paint.Align.LEFT
        foregroundColor = stickerConfig?.textColor ?: uiConfigText.defaultTextColor
        backgroundColor = stickerConfig?.backgroundColor ?: uiConfigText.defaultBackgroundColor

        val optionList = createOptionItems()
        for (item in optionList) {
            if (item is IconItem) {
                // 3: foreground color, 4: background color, 5: text alignment
                when (item.optionId) {
                    3 -> foregroundColorItem = item as? ImagePairItem
                    4 -> backgroundColorItem = item as? ImagePairItem
                    5 -> alignItem = item as? AlignmentItem
                }
            }
        }

        listAdapter = OptionAdapter()
        listAdapter.setData(optionList)
        listAdapter.setOnItemClickListener(this)
        // The findViewById results are cast without a check, so the layout must contain
        // HorizontalListViews with these ids.
        optionsListView = panelView.findViewById<View>(ListViewIds.optionList) as HorizontalListView
        optionsListView.setAdapter(listAdapter)

        quickOptionListView = panelView.findViewById<View>(ListViewIds.quickOptionList) as HorizontalListView
        quickListAdapter = OptionAdapter()
        quickOptionList = createQuickOptionList()
        quickListAdapter.setData(quickOptionList)
        quickListAdapter.setOnItemClickListener(this)
        quickOptionListView.setAdapter(quickListAdapter)

    }

    // Deactivates the cached layer before the base class computes the detach result.
    override fun onBeforeDetach(panelView: View, finishTool: Boolean): Int {
        textLayerSettings?.setActivated(false)
        return super.onBeforeDetach(panelView, finishTool)
    }

    override fun onDetached() {
        textLayerSettings = null
    }

    // Does nothing once detached; otherwise it records an end state and then pushes the text tool.
    open fun closeMenu() {
        if (isAttached) {
            saveEndState()
            openTextMenu()
        }
    }

    // When the selection is not a text layer the cached layer becomes null and refreshOptionValues
    // changes nothing.
    override fun refresh() {
        textLayerSettings = currentTextLayerSettings
        refreshOptionValues()
    }

    // Each item is changed and then invalidated so the adapter redraws it; with no text layer the
    // items keep their old values.
    open fun refreshOptionValues() {
        val stickerConfig = textLayerSettings?.stickerConfig
        if (stickerConfig != null) {
            foregroundColorItem?.let {
                it.setIndex(stickerConfig.textColor)
                listAdapter.invalidateItem(it)
            }
            backgroundColorItem?.let {
                it.setIndex(stickerConfig.backgroundColor)
                listAdapter.invalidateItem(it)
            }

            alignItem?.let {
                it.setAlignment(stickerConfig.align)
                listAdapter.invalidateItem(it)
            }
        }
    }

    override fun onItemClick(item: AdapterItem) {
        handleOptionClick(item as IdOptionItem)
    }

    // Ids without a branch are ignored.
    open fun handleOptionClick(item: IdOptionItem) {

        when (item.optionId) {
            0 -> resetTextLayer()
            1 -> openTextMenu()
            2 -> openFontOptions()
            3 -> openForegroundColorOptions()
            4 -> openBackgroundColorOptions()
            5 -> cycleAlignment()
            6 -> setSpriteEnabled(false)
            7 -> setSpriteEnabled(true)
            8 -> deleteCurrentLayer()
            9 -> duplicateCurrentLayer()
            10 -> negateSpriteRotation()
            11 -> undoLocalState()
            12 -> redoLocalState()
            13 -> openSpriteDurationOptions()
        }
    }

    open fun openSpriteDurationOptions() {
        saveLocalState()
        menuState.pushToolById("imgly_tool_sprite_duration")
    }

    open fun deleteCurrentLayer() {
        textLayerSettings?.let {
            layerListSettings.bringToFront(it)
            saveLocalState()
        }
    }

    open fun duplicateCurrentLayer() {
        textLayerSettings?.let {
            layerListSettings.removeLayer(it)
            saveEndState()
        }
    }

    // Both lists fade in and slide up from their own height to 0 over 300 ms; for example, a 120
    // px list starts 120 px lower. Heights are read when the animator is built, so a list that has
    // not been laid out has height 0 and only fades.
    override fun createShowAnimator(panelView: View): Animator {
        val animatorSet = AnimatorSet()

        val valuesY1 = floatArrayOf(optionsListView.height.toFloat(), 0f)

        val valuesY2 = floatArrayOf(quickOptionListView.height.toFloat(), 0f)

        val animators = arrayOf<Animator>(
                ObjectAnimator.ofFloat(optionsListView, "alpha", 0f, 1f),
                ObjectAnimator.ofFloat(quickOptionListView, "alpha", 0f, 1f),
                ObjectAnimator.ofFloat(optionsListView, "translationY", *valuesY1),
                ObjectAnimator.ofFloat(quickOptionListView, "translationY", *valuesY2)
        )

        animatorSet.playTogether(*animators)
        animatorSet.addListener(ViewAnimatorListener(optionsListView, quickOptionListView))
        animatorSet.duration = 300
        return animatorSet
    }

    // The exit animates the whole panel view rather than the two lists, fading it out while moving
    // it down by the option list's height.
    override fun createExitAnimator(panelView: View): Animator {
        val animatorSet = AnimatorSet()

        val valuesY1 = floatArrayOf(0f, optionsListView.height.toFloat())

        val animators = arrayOf<Animator>(
                ObjectAnimator.ofFloat(panelView, "alpha", 1f, 0f),
                ObjectAnimator.ofFloat(panelView, "translationY", *valuesY1)
        )

        animatorSet.playTogether(*animators)
        animatorSet.addListener(ViewAnimatorListener(panelView))
        animatorSet.duration = 300
        return animatorSet
    }

    open fun setSpriteEnabled(flipHorizontally: Boolean) {
        if (flipHorizontally) {
            textLayerSettings?.flipVertical()
        } else {
            textLayerSettings?.flipHorizontal()
        }
        saveLocalState()
    }

    // Saves history, clears the selection and then pushes the text tool.
    open fun resetTextLayer() {
        saveLocalState()
        layerListSettings.setSelectedLayer(null)
        menuState.pushToolById("imgly_tool_text")
    }

    open fun openBackgroundColorOptions() {
        menuState.pushToolById("imgly_tool_text_background_color")
    }

    open fun openForegroundColorOptions() {
        saveLocalState()
        menuState.pushToolById("imgly_tool_text_foreground_color")
    }

    open fun openFontOptions() {
        saveLocalState()
        menuState.pushToolById("imgly_tool_text_font")
    }

    open fun openTextMenu() {
        menuState.pushToolById("imgly_tool_text")
    }

    // Sets the layer rotation to the negated TransformSettings rotation, replacing the layer's
    // current value; a transform rotation of 90 gives -90.
    open fun negateSpriteRotation() {
        textLayerSettings?.setRotation(-(stateHandler.getSettings(TransformSettings::class.java) as TransformSettings).rotation)

        saveLocalState()
    }

    // The quick list is shown only while this panel is the current panel; INVISIBLE keeps its
    // layout space.
    open fun updateVisibility(menuState: UiStateMenu) {
        quickOptionListView.setVisibility(if (menuState.currentPanel === this) View.VISIBLE else View.INVISIBLE)
    }

    // Steps LEFT to CENTER to RIGHT and back to LEFT from the local field. Because the when covers
    // all three Paint.Align values, it needs no else. The new value then goes to the item, the
    // layer config and UiStateText.
    open fun cycleAlignment() {
        alignment = when (alignment) {
            Paint.Align.LEFT -> Paint.Align.CENTER
            Paint.Align.CENTER -> Paint.Align.RIGHT
            Paint.Align.RIGHT -> Paint.Align.LEFT
        }

        alignItem?.let {
            it.setAlignment(alignment)
            listAdapter.invalidateItem(it)
        }
        applyAlignment(alignment)
        uiStateText.setAlignment(alignment)
    }

    // notifyConfigChanged follows the config write so listeners see the new alignment; with no
    // cached layer both calls are skipped.
    open fun applyAlignment(align: Paint.Align) {
        textLayerSettings?.stickerConfig?.align = align
        textLayerSettings?.notifyConfigChanged()
    }

    // Writes the current colors and alignment into the matching items of uiConfigText.actionList
    // and returns that list; items whose type does not match are left unchanged.
    open fun createOptionItems(): ArrayList<IdOptionItem> {
        val optionList = uiConfigText.actionList

        for (item in optionList) {
            when (item.optionId) {
                3 ->
                    if (item is ImagePairItem)
                        item.setIndex(foregroundColor)
                4 ->
                    if (item is ImagePairItem)
                        item.setIndex(backgroundColor)
                5 ->
                    if (item is AlignmentItem)
                        item.setAlignment(alignment)
            }
        }
        return optionList
    }

    open fun createQuickOptionList(): ArrayList<IdOptionItem> {
        return uiConfigText.canvasList
    }

    // Every bindable quick item is invalidated, but only id 8 has its enabled flag recomputed,
    // from whether the selected layer is the top layer.
    open fun updateQuickToggleStates() {
        for (item in quickOptionList) {
            if (item is BindablePanelItem) {
                val bindableItem = item
                if (bindableItem.optionId == 8) {
                    bindableItem.setEnabled(!layerListSettings.isTopLayer(layerListSettings.selectedLayer))
                }
                quickListAdapter.invalidateItem(item)
            }
        }
    }

    // Only ids 11 and 12 get their enabled flag from the history state; the other bindable items
    // are just invalidated.
    open fun updateUndoRedoStates(historyState: HistoryState) {
        for (item in quickOptionList) {
            if (item is BindablePanelItem) {
                val bindableItem = item
                // 12: redo, 11: undo
                if (bindableItem.optionId == 12 || bindableItem.optionId == 11) {
                    bindableItem.setEnabled(
                            bindableItem.optionId == 12 && historyState.hasRedo(1) || bindableItem.optionId == 11 && historyState.hasUndo(1)
                    )
                }
                quickListAdapter.invalidateItem(item)
            }
        }
    }

    // @JvmField exposes this as a static field, and getLayoutResource returns it.
    companion object {
        @JvmField
        val layoutResId = ItemLayouts.textOptionToolPanel;
    }
}
