package ly.img.android.pesdk.ui.panels

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Color
import android.view.View
import androidx.annotation.Keep
import app.events.StateHandler
import ly.img.android.pesdk.backend.model.state.ColorPipetteState
import ly.img.android.pesdk.backend.model.state.LayerListSettings
import ly.img.android.pesdk.backend.model.state.layer.SpriteLayerSettings
import ly.img.android.pesdk.backend.model.state.layer.TextLayerSettings
import ly.img.android.pesdk.ui.adapter.AdapterItem
import ly.img.android.pesdk.ui.adapter.OptionAdapter
import ly.img.android.pesdk.ui.model.state.UiConfigText
import ly.img.android.pesdk.ui.model.state.UiStateText
import ly.img.android.pesdk.ui.panels.item.AdjustableColorItem
import ly.img.android.pesdk.ui.panels.item.ColorItem2
import ly.img.android.pesdk.ui.widgets.HorizontalListView
import ly.img.android.pesdk.utils.ViewAnimatorListener
import res.ItemLayouts
import res.ListViewIds

/**
 * A colour picker panel: it lists [colorList], marks the entry of the current [color] and writes
 * the chosen entry's colour to [color]. Subclasses say where the colour lives (brush, sticker,
 * text, text design). An [AdjustableColorItem] in the list is the colour pipette: picking it puts
 * the pipette on the stage, and the colour it samples becomes that entry's and the [color].
 */
abstract class ColorOptionToolPanel @Keep constructor(stateHandler: StateHandler) :
    AbstractToolPanel(stateHandler), OptionAdapter.OptionAdapterListener {

    abstract var color: Int

    abstract val colorList: ArrayList<ColorItem2>

    private var list: HorizontalListView? = null
    private var adapter: OptionAdapter? = null

    override fun getLayoutResource(): Int = ItemLayouts.panel_tool_color

    /** The selected sticker or text design, or null when the selected layer is none. */
    protected fun spriteSettings(): SpriteLayerSettings? =
        stateHandler[LayerListSettings::class.java].selectedLayer as? SpriteLayerSettings

    /** The text tool's configuration and state, and the selected text layer (or null), for the text colour panels. */
    protected val textConfig: UiConfigText get() = stateHandler[UiConfigText::class.java]
    protected val uiStateText: UiStateText get() = stateHandler[UiStateText::class.java]
    protected val currentTextLayerSettings: TextLayerSettings?
        get() = stateHandler[LayerListSettings::class.java].selectedLayer as? TextLayerSettings

    override fun onAttached(context: Context, panelView: View) {
        super.onAttached(context, panelView)
        val items = colorList
        adapter = OptionAdapter().also {
            it.setData(items)
            it.setListener(this)
            it.setSelection(items.firstOrNull { item -> item.color.colorInt == color })
        }
        list = panelView.findViewById<HorizontalListView>(ListViewIds.optionList)?.also { it.adapter = adapter }
    }

    override fun onItemClick(item: AdapterItem?) {
        if (item is ColorItem2) {
            stateHandler[ColorPipetteState::class.java].setActivated(item is AdjustableColorItem)
            if (item is AdjustableColorItem) setPipetteColor() else color = item.color.colorInt
            adapter?.setSelection(item)
        }
    }

    /** While the pipette is on the stage and has sampled, its colour becomes the pipette entry's and the [color]. */
    fun setPipetteColor() {
        val pipette = stateHandler[ColorPipetteState::class.java]
        if (pipette.isActiveLayer && pipette.targetColor != Color.TRANSPARENT) {
            color = pipette.targetColor
            colorList.filterIsInstance<AdjustableColorItem>().forEach {
                it.setColorValue(color)
                adapter?.invalidateItem(it)
            }
        }
    }

    override fun onDetached() {
        stateHandler[ColorPipetteState::class.java].setActivated(false)
    }

    override fun createShowAnimator(view: View): Animator = AnimatorSet().apply {
        playTogether(
            ObjectAnimator.ofFloat(view, "alpha", 0f, 1f),
            ObjectAnimator.ofFloat(view, "translationY", (list?.height ?: 0).toFloat(), 0f)
        )
        addListener(ViewAnimatorListener(view))
        duration = ANIMATION_DURATION.toLong()
    }

    override fun createExitAnimator(view: View): Animator = AnimatorSet().apply {
        playTogether(
            ObjectAnimator.ofFloat(view, "alpha", 1f, 0f),
            ObjectAnimator.ofFloat(view, "translationY", 0f, (list?.height ?: 0).toFloat())
        )
        addListener(ViewAnimatorListener(view))
        duration = ANIMATION_DURATION.toLong()
    }
}
