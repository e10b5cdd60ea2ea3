/*
 * Drives TransformSettings from the transform tool's views: an option list of crop aspects from
 * UiConfigAspect, a rotate button, a flip button and a straighten seek bar. onAttached activates
 * the settings, wires the listeners, puts the bar at the current fine angle and marks the current
 * aspect and flip state; onBeforeDetach deactivates the settings again. A single rotation float
 * carries both the quarter turns and the straightening, and straightenAngle splits them apart.
 * Every change calls saveLocalState, except a straighten drag, which saves once on release.
 */
package ly.img.android.pesdk.ui.panels

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.RectF
import android.view.View
import android.widget.SeekBar
import androidx.annotation.Keep
import app.events.StateHandler
import app.license.ToolType
import assets.CropAspect
import kotlin.math.roundToInt
import ly.img.android.pesdk.backend.model.state.AssetConfig
import ly.img.android.pesdk.backend.model.state.TransformSettings
import ly.img.android.pesdk.ui.adapter.AdapterItem
import ly.img.android.pesdk.ui.adapter.OptionAdapter
import ly.img.android.pesdk.ui.model.state.UiConfigAspect
import ly.img.android.pesdk.ui.panels.item.CropItem
import ly.img.android.pesdk.ui.panels.item.CropResetItem
import ly.img.android.pesdk.ui.panels.item.IdentifiedItem
import ly.img.android.pesdk.ui.panels.item.PairItem
import ly.img.android.pesdk.ui.widgets.HorizontalListView
import ly.img.android.pesdk.utils.ViewAnimatorListener
import res.ItemLayouts
import res.ListViewIds

/**
 * The transform tool: crop to an aspect of UiConfigAspect's list (a pair entry chosen again turns
 * to its other ratio, the reset entry restores the whole image), rotate by quarter turns, flip
 * horizontally and straighten by up to 45 degrees either way. Everything is written to
 * TransformSettings.
 */
open class TransformToolPanel @Keep constructor(stateHandler: StateHandler) :
    AbstractToolPanel(stateHandler), OptionAdapter.OptionAdapterListener {

    private val transformSettings: TransformSettings = stateHandler[TransformSettings::class.java]
    private val uiConfig: UiConfigAspect = stateHandler[UiConfigAspect::class.java]
    private val assetConfig: AssetConfig = stateHandler[AssetConfig::class.java]

    private var adapter: OptionAdapter? = null
    private var flipButton: View? = null
    private var straightenBar: SeekBar? = null
    /**
     * The item last clicked or marked; clicking the same PairItem again toggles it instead of
     * choosing its current ratio once more.
     */
    private var lastChosen: AdapterItem? = null
    /**
     * The last angle set from the bar, kept to tell +45 from -45, which straightenAngle can't tell
     * apart from the rotation alone.
     */
    private var lastStraighten = 0

    override fun getLayoutResource(): Int = ItemLayouts.panel_tool_transform

    final override fun feature(): ToolType = ToolType.TRANSFORM

    override fun getHistorySettings(): Array<Class<*>> = arrayOf(TransformSettings::class.java)

    override fun onAttached(context: Context, panelView: View) {
        super.onAttached(context, panelView)
        transformSettings.setActivated(true)
        adapter = OptionAdapter().also {
            it.setData(uiConfig.cropItems)
            it.setListener(this)
        }
        panelView.findViewById<HorizontalListView>(ListViewIds.optionList)?.adapter = adapter
        panelView.findViewById<View>(ListViewIds.rotateButton)?.setOnClickListener { rotate() }
        flipButton = panelView.findViewById<View>(ListViewIds.flipButton)?.also { it.setOnClickListener { flip() } }
        straightenBar = panelView.findViewById<SeekBar>(ListViewIds.straightenBar)?.also {
            // The bar's progress is the angle shifted by 45, so -45 maps to 0 and +45 to 90; a
            // rotation of -84 gives the nearest quarter -90, an angle of 6 and a progress of 51.
            it.progress = (straightenAngle() + MAX_STRAIGHTEN).roundToInt()
            it.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(bar: SeekBar, progress: Int, fromUser: Boolean) {
                    // Only drags re-straighten; the progress that reset sets in code arrives with
                    // fromUser false and is ignored.
                    if (fromUser) straighten(progress - MAX_STRAIGHTEN)
                }

                override fun onStartTrackingTouch(bar: SeekBar) {}

                // A drag is saved once, on release, rather than on every progress step.
                override fun onStopTrackingTouch(bar: SeekBar) = saveLocalState()
            })
        }
        // Marks the current aspect and flip state so the list and the button match the settings as
        // they are on attach.
        updateAspect()
        updateFlip()
    }

    /**
     * A null item or one of another type chooses nothing, yet it still becomes lastChosen and is
     * invalidated.
     */
    override fun onItemClick(item: AdapterItem?) {
        when (item) {
            is CropResetItem -> reset()
            is PairItem -> chooseAspect(if (item === lastChosen) item.toggle() else item.current)
            is CropItem -> chooseAspect(item)
        }
        // Set after the when, so the PairItem check above compares against the previous click.
        lastChosen = item
        adapter?.invalidateItem(item)
    }

    /** Crops to the aspect registered under the item's identifier. */
    open fun chooseAspect(item: IdentifiedItem) {
        // An identifier with no registered CropAspect leaves the crop unchanged and saves nothing.
        val aspect = assetConfig.findAssetOfType(CropAspect::class.java, item.identifier) ?: return
        transformSettings.cropAspect = aspect
        saveLocalState()
    }

    /** Back to the whole image, unturned, unflipped and with a free crop. */
    open fun reset() {
        transformSettings.cropAspect = CropAspect.FREE_CROP
        transformSettings.setCropRect(RectF())
        // Zero drops the quarter turns and the straightening together.
        transformSettings.rotation = 0f
        transformSettings.isHorizontalFlipped = false
        // 45 is the bar position for an angle of 0.
        straightenBar?.progress = MAX_STRAIGHTEN
        saveLocalState()
    }

    /** Turns the image a quarter turn counter-clockwise, keeping its straightening. */
    open fun rotate() {
        // The remainder keeps the sign of the dividend, so rotation stays between -360 and 360; a
        // rotation of 10 (straightened by 10) becomes -80, and straightenAngle still reads 10 from
        // it.
        transformSettings.rotation = (transformSettings.rotation - 90f) % 360f
        saveLocalState()
    }

    open fun flip() {
        transformSettings.isHorizontalFlipped = !transformSettings.isHorizontalFlipped
        saveLocalState()
    }

    /** Sets the fine rotation (in degrees, -45..45) on top of the quarter turns. */
    open fun straighten(angle: Int) {
        // Removes the current fine angle to leave the quarter turns; with a rotation of -84 (turns
        // -90, angle 6), straighten(-20) gives -110, from which straightenAngle reads -20 again.
        val turns = transformSettings.rotation - straightenAngle()
        // Out-of-range angles are clamped, so straighten(60) gives 45.
        lastStraighten = angle.coerceIn(-MAX_STRAIGHTEN, MAX_STRAIGHTEN)
        // Not saved here; the bar's release saves the drag.
        transformSettings.rotation = turns + lastStraighten
    }

    private fun straightenAngle(): Float {
        // The remainder after the nearest multiple of 90; at +45, roundToInt rounds 0.5 up, so a
        // rotation of 45 yields -45, whereas -45 (rounding -0.5 to 0) also yields -45.
        val angle = transformSettings.rotation - (transformSettings.rotation / 90f).roundToInt() * 90f
        // The two cases are told apart by the last angle set: if it was +45, 90 is added back to
        // give 45.
        return if (angle == -MAX_STRAIGHTEN.toFloat() && lastStraighten == MAX_STRAIGHTEN) angle + 90f else angle
    }

    /** Marks the list entry of the current crop aspect (a pair shows the matching ratio). */
    open fun updateAspect() {
        val id = transformSettings.cropAspect.id
        // A PairItem is found by either of its identifiers.
        val item = uiConfig.cropItems.findById(id)
        // Switches the pair to the ratio whose identifier matches, e.g. its second one for a
        // flipped aspect.
        if (item is PairItem) item.addSelectedName(id)
        adapter?.setSelectedItem(item)
        // The marked entry counts as chosen, so the next click on a marked pair toggles it.
        lastChosen = item
    }

    open fun updateFlip() {
        // The button's selected state mirrors the flip flag.
        flipButton?.isSelected = transformSettings.isHorizontalFlipped
    }

    override fun onBeforeDetach(panelView: View, forced: Boolean): Int {
        // The settings are deactivated before the superclass handles the detach.
        transformSettings.setActivated(false)
        return super.onBeforeDetach(panelView, forced)
    }

    override fun onDetached() {
    }

    /**
     * Fades out while sliding down by the panel's full height.
     */
    override fun createExitAnimator(panelView: View): Animator = AnimatorSet().apply {
        playTogether(
            ObjectAnimator.ofFloat(panelView, "alpha", 1f, 0f),
            ObjectAnimator.ofFloat(panelView, "translationY", 0f, panelView.height.toFloat()))
        addListener(ViewAnimatorListener(panelView))
        duration = ANIMATION_DURATION.toLong()
    }

    /**
     * The reverse of the exit: the panel fades in while rising from its full height below.
     */
    override fun createShowAnimator(panelView: View): Animator = AnimatorSet().apply {
        playTogether(
            ObjectAnimator.ofFloat(panelView, "alpha", 0f, 1f),
            ObjectAnimator.ofFloat(panelView, "translationY", panelView.height.toFloat(), 0f))
        addListener(ViewAnimatorListener(panelView))
        duration = ANIMATION_DURATION.toLong()
    }

    companion object {
        /**
         * The straightening limit in degrees either way, and also the bar's offset between
         * progress and angle.
         */
        const val MAX_STRAIGHTEN = 45
    }
}
