/*
 * Drives the overlay tool: one horizontal list picks an overlay asset, a second picks its blend
 * mode, and a slider sets intensity, all writing into the shared OverlaySettings and calling
 * notifyChanged. onAttached binds the views, builds both adapters with selections taken from the
 * current settings, and hides slider and header while the none overlay is active. Choosing the
 * overlay that is already active cycles to the next blend mode. The header and slider show or hide
 * through cancellable animators, and a shared timer can hide the header after interaction.
 */
package ly.img.android.pesdk.ui.panels

import ly.img.android.R
import assets.OverlayAsset

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.view.View
import android.widget.Toast

import androidx.annotation.Keep
import androidx.annotation.LayoutRes

import app.events.StateHandler
import app.license.AppContextProvider

import ly.img.android.pesdk.backend.model.state.AssetConfig
import ly.img.android.pesdk.backend.model.state.OverlaySettings
import ly.img.android.pesdk.ui.adapter.OptionAdapter
import ly.img.android.pesdk.ui.model.state.UiConfigOverlay
import ly.img.android.pesdk.ui.model.state.UiStateMenu
import ly.img.android.pesdk.ui.panels.item.BlendModeItem
import ly.img.android.pesdk.ui.panels.item.OverlayItem
import ly.img.android.pesdk.ui.widgets.HorizontalListView
import ly.img.android.pesdk.ui.widgets.SeekSlider
import ly.img.android.pesdk.utils.PreviewPopup
import ly.img.android.pesdk.utils.ViewAnimatorListener

import res.ListViewIds

open class OverlayToolPanel @Keep constructor(stateHandler: StateHandler) : AbstractToolPanel(stateHandler),
    SeekSlider.OnSeekListener {

    private var intensitySlider: SeekSlider? = null
    private var headerView: View? = null
    private var overlayList: HorizontalListView? = null
    private var blendModeList: HorizontalListView? = null
    private var overlayAdapter: OptionAdapter? = null
    private var blendModeAdapter: OptionAdapter? = null

    private var headerAnimator: Animator? = null
    private var sliderAnimator: Animator? = null
    private val assetConfig: AssetConfig = stateHandler[AssetConfig::class]
    private val overlaySettings: OverlaySettings = stateHandler[OverlaySettings::class]
    private val uiConfigOverlay: UiConfigOverlay = stateHandler[UiConfigOverlay::class]
    /**
     * When the timer fires, the header hides with the extra 300 ms start delay.
     */
    private val autoHideTimer = PreviewPopup(null).setListener { setHeaderVisible(false, true) }

    override fun getLayoutResource(): Int {
        return layoutId
    }

    override fun getHistorySettings(): Array<Class<*>> {
        return arrayOf(OverlaySettings::class.java)
    }

    /**
     * Re-syncs the blend mode list's selection and scroll position, and the slider value, with
     * OverlaySettings. The list part is skipped until onAttached has created the list and its
     * adapter.
     */
    open fun updateSelection() {
        val overlayList = this.blendModeList
        val adapter = this.blendModeAdapter
        if (overlayList != null && adapter != null) {
            val selectedOverlay = uiConfigOverlay.blendModes.find { (it as? BlendModeItem)?.blendMode == overlaySettings.blendMode }
            adapter.selected = selectedOverlay

            overlayList.scrollToIndex(adapter.selectedIndex, true)
        }

        this.intensitySlider?.value = overlaySettings.intensity
    }

    /**
     * Every slider move writes the intensity and notifies, so the preview follows the drag, and
     * onSeekFinished has nothing left to do.
     */
    override fun onValueChanged(bar: SeekSlider, value: Float) {
        overlaySettings.intensity = value
        overlaySettings.notifyChanged()
    }

    override fun onSeekFinished(bar: SeekSlider, value: Float) {}

    override fun onAttached(context: Context, v: View) {
        super.onAttached(context, v)

        headerView = v.findViewById(R.id.stageTitle)

        intensitySlider = v.findViewById(R.id.menuSlider)
        overlayList = v.findViewById(ListViewIds.optionList)
        blendModeList = v.findViewById(R.id.blendModeList)

        // Clicks go through applyOverlayEntity, and the initial selection is looked up by the
        // current asset's id.
        overlayAdapter = OptionAdapter().apply {
            setItems(uiConfigOverlay.overlays)

            setOnItemClickListener { entity ->
                if (entity is OverlayItem) {
                    applyOverlayEntity(entity)
                }
            }

            selected = uiConfigOverlay.overlays.findById(overlaySettings.overlayAsset.id)
        }

        blendModeAdapter = OptionAdapter().apply {
            setItems(uiConfigOverlay.blendModes)

            // A blend mode click writes the mode before notifying and scrolls the list to the
            // tapped item.
            setOnItemClickListener { entity ->
                if (entity is BlendModeItem) {
                    overlaySettings.blendMode = entity.blendMode

                    blendModeList?.scrollToItem(entity)
                    overlaySettings.notifyChanged()
                }
            }

            selected = uiConfigOverlay.blendModes.find { (it as? BlendModeItem)?.blendMode == overlaySettings.blendMode }
        }

        // centerOn uses the selected index set just above, so the adapters must be built before
        // this step.
        if (overlayList != null && overlayAdapter != null) {
            overlayList?.run {
                adapter = overlayAdapter
                centerOn(overlayAdapter!!.selectedIndex)
            }
        }
        if (blendModeList != null && blendModeAdapter != null) {
            blendModeList?.run {
                adapter = blendModeAdapter
                centerOn(blendModeAdapter!!.selectedIndex)
                // When auto-hide is on, any touch on the blend list restarts the 2000 countdown.
                // Returning false lets the list still handle the touch itself.
                setOnTouchListener { _, _ ->
                    if (autoHideEnabled) {
                        autoHideTimer.schedule(2000)
                    }
                    false
                }
            }
        }

        // The slider covers 0 to 1 in 255 steps and starts shifted down by its own height, so
        // showing it slides it up into place.
        intensitySlider?.run {
            setRange(0f, 1f)
            steps = 255
            value = overlaySettings.intensity
            setOnSeekBarChangeListener(this@OverlayToolPanel)
            translationY = height.toFloat()
        }

        val overlayTransEqualsNone = OverlayAsset.NONE == overlaySettings.overlayAsset

        setSliderVisible(!overlayTransEqualsNone)

        setHeaderVisible(!overlayTransEqualsNone, false)
    }

    override fun onDetached() {}

    /**
     * Fades out while sliding down by the overlay list's height, or by the panel's own height if
     * there is no list, over 300 ms.
     */
    override fun createExitAnimator(v: View): AnimatorSet {
        val exitAnimatorSet = AnimatorSet()
        exitAnimatorSet.playTogether(ObjectAnimator.ofFloat(v, "alpha", 1f, 0f), ObjectAnimator.ofFloat(
                v,
                "translationY",
                0f,
            (overlayList ?: v).height.toFloat()
        ))
        exitAnimatorSet.addListener(ViewAnimatorListener(v))
        exitAnimatorSet.duration = 300L
        return exitAnimatorSet
    }

    override fun createShowAnimator(v: View): AnimatorSet {
        val showAnimatorSet = AnimatorSet()
        showAnimatorSet.playTogether(ObjectAnimator.ofFloat(
                v,
                "alpha",
                0f,
                1f
        ), ObjectAnimator.ofFloat(
                v,
            "translationY",
            (overlayList ?: v).height.toFloat(),
            0f
        ))
        showAnimatorSet.addListener(ViewAnimatorListener(v))
        // If UiStateMenu's tool id is "imgly_tool_overlay", the panel appears with zero duration;
        // any other id gets 300 ms.
        showAnimatorSet.duration = if ((stateHandler[UiStateMenu::class]).toolId == "imgly_tool_overlay") 0L else 300L
        return showAnimatorSet
    }

    /**
     * Resolves the item against the overlay asset map. A missing asset only shows a toast and
     * leaves the settings untouched.
     */
    open fun applyOverlayEntity(entity: OverlayItem) {
        val option = entity.resolveOption(assetConfig.getAssetMapFor(OverlayAsset::class.java)) as OverlayAsset?
        if (option == null) {
            Toast.makeText(AppContextProvider.context, "Missing asset data for ${entity.identifier}", Toast.LENGTH_LONG).show()
        } else {
            val assetIdEqual = option.id == overlaySettings.overlayAsset.id
            // The none entry skips blend mode handling and keeps the current mode.
            if ("imgly_overlay_none" != entity.identifier) {
                if (assetIdEqual) {
                    // Same overlay selected again: switch to the next blend mode
                    val blendModeIndex = blendModeAdapter?.let { adapter ->
                        (adapter.selectedIndex + 1).let { next -> if (next >= adapter.itemCount) 0 else next }
                    }
                    // Example: with 4 blend modes and index 3 selected, next is 4, which wraps to
                    // 0. If the item at that index is not a BlendModeItem, the mode stays as it
                    // was.
                    blendModeIndex?.also {
                        val entity2 = blendModeAdapter!!.data[blendModeIndex]
                        if (entity2 is BlendModeItem) {
                            overlaySettings.blendMode = entity2.blendMode
                        }
                    }
                } else {
                    overlaySettings.blendMode = option.blendMode
                }
            }
            overlaySettings.overlayAsset = option
            // Intensity resets to the asset's own value on every pick, including a repeated one.
            overlaySettings.intensity = option.intensity
            overlaySettings.notifyChanged()
            overlayList?.scrollToItem(entity)
            // Runs after the settings change so the blend list and slider show the new mode and
            // intensity.
            updateSelection()
            if (("imgly_overlay_none" == entity.identifier)) {
                setSliderVisible(false)
                setHeaderVisible(false, false)
            } else {
                setSliderVisible(true)
                setHeaderVisible(true, false)
                if (autoHideEnabled) {
                    autoHideTimer.schedule(2000)
                }
            }
        }
    }

    /**
     * Cancels any running header animation and animates alpha and offset from their current
     * values, so a reversal mid-animation does not jump. Hiding slides the header down by its
     * height, and delayed adds a 300 ms start delay.
     */
    fun setHeaderVisible(visible: Boolean, delayed: Boolean) {
        val view = headerView ?: return

        headerAnimator?.cancel()

        val animatorSet = AnimatorSet()
        animatorSet.playTogether(
            ObjectAnimator.ofFloat(view, "alpha", view.alpha, if (visible) 1f else 0f),
            ObjectAnimator.ofFloat(view, "translationY", view.translationY, if (visible) 0f else view.height.toFloat()))
        animatorSet.addListener(ViewAnimatorListener(view))
        if (delayed)
            animatorSet.startDelay = 300L
        animatorSet.start()
        headerAnimator = animatorSet
    }

    /**
     * Works like setHeaderVisible for the slider, and also reports the area it covers: the screen
     * top minus the current translation (its resting top), or -1 when hidden. For example, a
     * screen y of 1500 while translated 200 down reports 1300.
     */
    fun setSliderVisible(visible: Boolean) {
        val intensitySlider = intensitySlider ?: return

        sliderAnimator?.cancel()

        val animatorSet = AnimatorSet()
        animatorSet.playTogether(
            ObjectAnimator.ofFloat(intensitySlider, "alpha", intensitySlider.alpha, if (visible) 1f else 0f),
            ObjectAnimator.ofFloat(intensitySlider, "translationY", intensitySlider.translationY, if (visible) 0f else intensitySlider.height.toFloat()))
        if (visible) {
            val xy = IntArray(2)
            intensitySlider.getLocationOnScreen(xy)
            updateStageOverlapping((xy[1] - intensitySlider.translationY).toInt())
        } else
            updateStageOverlapping(-1)

        animatorSet.addListener(ViewAnimatorListener(intensitySlider))
        animatorSet.start()
        sliderAnimator = animatorSet
    }

    companion object {
        @LayoutRes
        private val layoutId = R.layout.panel_tool_overlay

        /**
         * Shared by all instances. When false, neither overlay picks nor blend list touches
         * schedule the header auto-hide.
         */
        var autoHideEnabled: Boolean = true
    }
}
