package ly.img.android.pesdk.ui.panels

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.view.View
import android.widget.ToggleButton
import androidx.annotation.Keep
import app.events.StateHandler
import app.license.ToolType
import composer.ComposerLayouts
import ly.img.android.pesdk.backend.model.state.HistoryState
import ly.img.android.pesdk.backend.model.state.TrimSettings
import ly.img.android.pesdk.backend.model.state.VideoCompositionSettings
import ly.img.android.pesdk.backend.model.state.VideoState
import ly.img.android.pesdk.ui.model.state.UiStateMenu
import ly.img.android.pesdk.ui.widgets.TrimSlider
import ly.img.android.pesdk.ui.widgets.VideoComposerView
import ly.img.android.pesdk.utils.ViewAnimatorListener

/**
 * The video composition tool: the clips in their order (add, drag to reorder, tap to trim one), a
 * play toggle and the trim of the whole composition.
 */
open class VideoCompositionToolPanel @Keep constructor(stateHandler: StateHandler) :
  AbstractToolPanel(stateHandler) {

  private val videoState: VideoState = stateHandler[VideoState::class.java]
  private var composerView: VideoComposerView? = null
  private var playToggle: ToggleButton? = null
  private var trimSlider: TrimSlider? = null

  override fun getLayoutResource(): Int = ComposerLayouts.compositionPanel

  final override fun feature(): ToolType = ToolType.COMPOSITION

  override fun getHistorySettings(): Array<Class<*>> =
    arrayOf(VideoCompositionSettings::class.java, TrimSettings::class.java)

  override fun onAttached(context: Context, panelView: View) {
    super.onAttached(context, panelView)
    composerView = panelView.findViewById(ComposerLayouts.composerList)
    trimSlider = panelView.findViewById(ComposerLayouts.trimSlider)
    playToggle = panelView.findViewById(ComposerLayouts.playPauseToggle)
    playToggle?.setOnClickListener {
      if (videoState.isSeekable) videoState.stopVideo() else videoState.startVideo()
    }
    onMenuChanged(null)
  }

  override fun onDetached() {
  }

  /** Rebuilds the clip list and the time line from the composition. */
  open fun initPanel() {
    composerView?.adapter?.notifyDataSetChanged()
    updateTimeline()
  }

  open fun updateTimeline() {
    trimSlider?.refresh()
  }

  open fun onMenuChanged(history: HistoryState?) {
    playToggle?.isChecked = !videoState.isSeekable
  }

  /** Back on top of the tool stack, after a clip's trim, the list shows the clips anew. */
  open fun updateToolStack(menuState: UiStateMenu) {
    if (menuState.currentTool.id == "imgly_tool_composition") initPanel()
  }

  override fun createShowAnimator(panelView: View): Animator = slideAnimator(panelView, true)

  override fun createExitAnimator(panelView: View): Animator = slideAnimator(panelView, false)
}

/** The panel slides up into view, or down out of it, fading. */
internal fun slideAnimator(panelView: View, show: Boolean): Animator {
  val height = panelView.height.toFloat()
  return AnimatorSet().apply {
    playTogether(
      ObjectAnimator.ofFloat(panelView, "alpha", if (show) 0f else 1f, if (show) 1f else 0f),
      ObjectAnimator.ofFloat(panelView, "translationY", if (show) height else 0f, if (show) 0f else height))
    addListener(ViewAnimatorListener(panelView))
    duration = 300
  }
}
