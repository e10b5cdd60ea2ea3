/*
 * Runs the options panel for the current audio overlay: a title and artist line, a volume slider
 * bound to audioSettings.audioLevel, and a quick-option list whose clicks toggle playback or
 * remove the overlay. When attached without an overlay, it pushes the audio gallery tool onto the
 * menu stack. It can be left only while the video composition has parts or the loaded source is
 * not empty, and a refused leave asks the menu to close. animateForMenu fades and slides the panel
 * in when it is the menu's top panel and out otherwise, cancelling any running animation first.
 */
package ly.img.android.pesdk.ui.panels

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.view.View
import android.widget.TextView

import androidx.annotation.Keep
import androidx.annotation.LayoutRes

import app.events.StateHandler
import app.license.ToolType

import ly.img.android.pesdk.backend.decoder.VideoSource
import ly.img.android.pesdk.backend.model.state.AudioOverlaySettings
import ly.img.android.pesdk.backend.model.state.HistoryState
import ly.img.android.pesdk.backend.model.state.LoadState
import ly.img.android.pesdk.backend.model.state.VideoCompositionSettings
import ly.img.android.pesdk.backend.model.state.VideoState
import ly.img.android.pesdk.ui.adapter.AdapterItem
import ly.img.android.pesdk.ui.adapter.OptionAdapter
import ly.img.android.pesdk.ui.model.state.UiConfigAudio
import ly.img.android.pesdk.ui.model.state.UiStateMenu
import ly.img.android.pesdk.ui.panels.item.BindablePanelItem
import ly.img.android.pesdk.ui.panels.item.IdOptionItem
import ly.img.android.pesdk.ui.widgets.HorizontalListView
import ly.img.android.pesdk.ui.widgets.SeekSlider
import ly.img.android.pesdk.utils.ThreadUtils
import ly.img.android.pesdk.utils.ViewAnimatorListener

import res.AudioLayouts
import res.AudioStrings
import res.ViewIds

open class AudioOverlayOptionsToolPanel @Keep constructor(stateHandler: StateHandler) :
        AbstractToolPanel(stateHandler) {

    /**
     * Stays null until onAttached finds the list view, and onMenuChanged returns early while it is
     * null.
     */
    private var quickOptions: ArrayList<IdOptionItem>? = null
    /**
     * These state models are fetched once, at construction.
     */
    val compositionSettings: VideoCompositionSettings = stateHandler[VideoCompositionSettings::class]
    val audioSettings: AudioOverlaySettings = stateHandler[AudioOverlaySettings::class]
    val videoState: VideoState = stateHandler[VideoState::class]
    val menuState: UiStateMenu = stateHandler[UiStateMenu::class]
    val loadState: LoadState = stateHandler[LoadState::class]
    val audioConfig: UiConfigAudio = stateHandler[UiConfigAudio::class]

    override fun feature(): ToolType = ToolType.AUDIO

    override fun getHistorySettings(): Array<Class<*>> = emptyArray()
    override fun getLayoutResource(): Int = layoutId
    override fun isCancelable(): Boolean = false

    private var infoView: TextView? = null
    private var volumeSlider: SeekSlider? = null
    private val optionAdapter = OptionAdapter()

    var currentAnimator: Animator? = null

    override fun preAttach(context: Context?, view: View) {
        super.preAttach(context, view)

        infoView = view.findViewById(ViewIds.titleArtistText)
        // The old text is cleared because updateTitleArtist sets the new text later, on the main
        // thread.
        infoView?.text = ""
        updateTitleArtist()

        volumeSlider = view.findViewById(ViewIds.volumeSlider)

        volumeSlider?.valueFormatter = SeekSlider.ValueFormatter { formatSliderLabel(view, it) }

        volumeSlider?.apply {
            // The range is -1 to 1, with snapping and the neutral point at 0. For example, -0.3
            // shows the negative label.
            min = -1.0f
            max = 1.0f
            snapValue = 0.0f
            neutralStartPoint = 0.0f
            value = audioSettings.audioLevel

            setOnSeekBarChangeListener(object : SeekSlider.OnSeekListener {
                override fun onValueChanged(numberSliderBase: SeekSlider, value: Float) {
                    // Every change is written straight to audioSettings, and finishing a seek does
                    // nothing more.
                    audioSettings.audioLevel = value
                }

                override fun onSeekFinished(numberSliderBase: SeekSlider, value: Float) {
                }
            })
        }
    }

    override fun onAttached(context: Context, panelView: View) {
        super.onAttached(context, panelView)
        val horizontalListView: HorizontalListView? = panelView.findViewById(ViewIds.quickOptionList)
        if (horizontalListView != null) {
            this.quickOptions = createQuickOptionList()
            optionAdapter.setItems(quickOptions)
            // The listener passes this panel to the companion's handler.
            optionAdapter.setOnOptionClickListener { onOptionClicked(this, it) }
            horizontalListView.adapter = optionAdapter
        }

        // With no overlay chosen, the gallery is pushed on top of this panel.
        if (audioSettings.audioOverlay == null) {
            menuState.pushToolById("imgly_tool_audio_gallery")
        }
    }

    open fun onMenuChanged(historyState: HistoryState) {
        val quickOptions = quickOptions ?: return
        for (item in quickOptions) {
            if (item is BindablePanelItem) {
                // Only option id 0 can be enabled, and only while the video is seekable. For
                // example, id 1 is disabled even when seekable is true.
                item.isEnabled = item.optionId == 0 && videoState.isSeekable
                optionAdapter.notifyItemChanged(item)
            }
        }
    }

    override fun onDetached() {

    }

    override fun onDetachPrevented(revert: Boolean?) {
        super.onDetachPrevented(revert)
        // When the menu refuses to pop this panel, this asks to close instead, which is ignored
        // during an export.
        stateHandler[UiStateMenu::class].closeClicked()
    }

    override fun canDetach(): Boolean {

        // The read lock covers reading the parts and is released in finally, even on a throw. A
        // null videoSource compares as not EMPTY, so it allows detaching.
        compositionSettings.acquirePartListReadLock()
        return try {
            compositionSettings.parts.isNotEmpty() || loadState.videoSource?.sourceType != VideoSource.SOURCE_TYPE.EMPTY
        } finally {
            compositionSettings.releasePartListReadLock()
        }
    }


    override fun createExitAnimator(panelView: View): Animator {
        // First hide the panel
        val animators = ArrayList<Animator>()
        // The exit fades from the current alpha and slides down by the panel height over 600 ms.
        animators.add(ObjectAnimator.ofFloat(panelView, "alpha", panelView.alpha, 0f))
        animators.add(ObjectAnimator.ofFloat(panelView, "translationY", 0f, panelView.height.toFloat()))

        val animator = AnimatorSet()
        animator.playTogether(animators)
        animator.addListener(ViewAnimatorListener(panelView))
        animator.duration = 600
        return animator
    }

    override fun createShowAnimator(panelView: View): Animator {

        // With no overlay the view is set to GONE instead of being shown. The show animation runs
        // for 300 ms.
        panelView.visibility = if (audioSettings.audioOverlay == null) View.GONE else View.VISIBLE

        val animators = ArrayList<Animator>()
        animators.add(ObjectAnimator.ofFloat(panelView, "alpha", 0f, 1f))
        animators.add(ObjectAnimator.ofFloat(panelView, "translationY", panelView.height.toFloat(), 0f))

        val animator = AnimatorSet()
        animator.playTogether(animators)
        animator.addListener(ViewAnimatorListener(panelView))
        animator.duration = 300
        return animator
    }

    open fun createQuickOptionList(): ArrayList<IdOptionItem> {
        return audioConfig.quickOptionList
    }

    fun updateTitleArtist() {
        infoView?.let {
            val asset = audioSettings.audioOverlay
            // Empty strings count as missing. Both values present give the formatted text, one
            // gives that value, and none gives null.
            val title = asset?.fetchTitle()?.let { value -> if (value.isEmpty()) null else value }
            val artist = asset?.fetchArtist()?.let { value -> if (value.isEmpty()) null else value }
            ThreadUtils.runOnMainThread(object : ThreadUtils.ThreadTask() {
                override fun run() {
                    if (title != null && artist != null) {
                        it.text = it.resources.getString(AudioStrings.titleArtistFormat, title, artist)
                    } else {
                        it.text = title ?: artist
                    }
                }
            })
        }
    }

    fun animateForMenu(menu: UiStateMenu) {
        val toolView = toolView ?: return
        // The running animator is cancelled first so two animators never drive the view at once.
        // Nothing happens without a tool view.
        currentAnimator?.cancel()
        val currentAnimator = if (menu.currentPanel == this) {
            createShowAnimator(toolView)
        } else {
            createExitAnimator(toolView)
        }
        this.currentAnimator = currentAnimator
        currentAnimator.start()
    }

    companion object {
        @LayoutRes
        private val layoutId = AudioLayouts.audioOverlayOptionsPanel

        private fun onOptionClicked(panel: AudioOverlayOptionsToolPanel, option: AdapterItem) {
            // Items that are not IdOptionItem map to -1 and are ignored. Id 0 stops playback when
            // seekable and starts it otherwise. Id 1 clears the overlay, start and level, then
            // returns to ground.
            val optionId = if (option is IdOptionItem) option.optionId else -1
            when (optionId) {
                0 -> {
                    if (panel.videoState.isSeekable) {
                        panel.videoState.stopVideo()
                    } else {
                        panel.videoState.startVideo()
                    }
                }
                1 -> {
                    panel.audioSettings.audioOverlay = null
                    panel.audioSettings.startInNanoseconds = 0
                    panel.audioSettings.audioLevel = 0f
                    panel.menuState.popToGround()
                }
            }
        }

        private fun formatSliderLabel(view: View, value: Float): String {
            return view.resources.run {
                when {
                    // Only exactly 0 gets the neutral label.
                    value == 0f -> getString(AudioStrings.sliderLabelNeutral)
                    value < 0f -> getString(AudioStrings.sliderLabelNegative)
                    else       -> getString(AudioStrings.sliderLabelPositive)
                }
            }
        }
    }
}
