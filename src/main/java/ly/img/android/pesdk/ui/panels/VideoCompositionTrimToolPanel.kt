/*
 * Edits the start and the end of the clip held in VideoState.video through two SeekSliders, whose
 * values are in seconds while the clip keeps nanoseconds. Attaching sets both slider ranges to the
 * clip's source duration, installs clamped listeners, wires the play toggle and fills the sliders
 * and labels through onTimeChanged. The end is stored as the clip's duration field. Detaching
 * clears VideoState.video.
 */
package ly.img.android.pesdk.ui.panels

import android.animation.Animator
import android.content.Context
import android.view.View
import android.widget.TextView
import android.widget.ToggleButton
import androidx.annotation.Keep
import app.events.StateHandler
import app.license.ToolType
import composer.ComposerLayouts
import ly.img.android.pesdk.backend.model.state.HistoryState
import ly.img.android.pesdk.backend.model.state.VideoCompositionSettings
import ly.img.android.pesdk.backend.model.state.VideoState
import ly.img.android.pesdk.ui.widgets.SeekSlider
import videotrim.R

/**
 * Trims the clip that the composition's list chose (VideoState.video): one slider moves its start,
 * one its end, in seconds of the clip's source.
 */
open class VideoCompositionTrimToolPanel @Keep constructor(stateHandler: StateHandler) :
  AbstractToolPanel(stateHandler) {

  private val videoState: VideoState = stateHandler[VideoState::class.java]
  private var startSlider: SeekSlider? = null
  private var endSlider: SeekSlider? = null
  private var playToggle: ToggleButton? = null
  private var startLabel: TextView? = null
  private var endLabel: TextView? = null

  override fun getLayoutResource(): Int = ComposerLayouts.trimPanel

  final override fun feature(): ToolType = ToolType.COMPOSITION

  override fun getHistorySettings(): Array<Class<*>> = arrayOf(VideoCompositionSettings::class.java)

  override fun onAttached(context: Context, panelView: View) {
    super.onAttached(context, panelView)
    startSlider = panelView.findViewById(ComposerLayouts.startSlider)
    endSlider = panelView.findViewById(ComposerLayouts.endSlider)
    playToggle = panelView.findViewById(ComposerLayouts.playPauseToggle)
    startLabel = panelView.findViewById(ComposerLayouts.startLabel)
    endLabel = panelView.findViewById(ComposerLayouts.endLabel)
    // Nanoseconds to seconds: a source of 90_000_000_000 ns gives a range up to 90 s; without a
    // clip, both ranges are 0..0.
    val seconds = (videoState.video?.sourceDuration ?: 0L) / 1e9f
    startSlider?.setRange(0f, seconds)
    endSlider?.setRange(0f, seconds)
    // The start stays before the end, and the end after the start.
    startSlider?.setOnSeekBarChangeListener(ClipSeekListener { part, time ->
      part.startTime = time.coerceAtMost(part.duration)
    })
    // The end slider writes the clip's duration field, which the start listener uses as its upper
    // bound.
    endSlider?.setOnSeekBarChangeListener(ClipSeekListener { part, time ->
      part.duration = time.coerceAtLeast(part.startTime)
    })
    // Tapping stops playback while isSeekable is true and starts it otherwise; onMenuChanged
    // checks the toggle when isSeekable is false.
    playToggle?.setOnClickListener {
      if (videoState.isSeekable) videoState.stopVideo() else videoState.startVideo()
    }
    // Fills the sliders and labels from the clip before the play state is shown.
    onTimeChanged()
    onMenuChanged(null)
  }

  /**
   * Shared by both sliders: each value change becomes nanoseconds and goes to the given setter;
   * with no clip the change is dropped, and a finished seek does nothing more.
   */
  private inner class ClipSeekListener(private val apply: (editor.Part, Long) -> Unit) : SeekSlider.OnSeekListener {
    override fun onValueChanged(seekSlider: SeekSlider, value: Float) {
      // The toLong truncates, e.g. 12.5 s becomes 12_500_000_000 ns.
      videoState.video?.let { apply(it, (value * 1e9).toLong()) }
    }

    override fun onSeekFinished(seekSlider: SeekSlider, value: Float) = Unit
  }

  /** Leaving the clip's trim plays the whole composition again. */
  override fun onDetached() {
    videoState.setVideo(null)
  }

  /** Shows the clip's start and end on the sliders and its start and length in the labels. */
  open fun onTimeChanged() {
    val part = videoState.video ?: return
    // Nanoseconds back to seconds for the slider scale.
    startSlider?.value = part.startTime / 1e9f
    endSlider?.value = part.duration / 1e9f
    startLabel?.let {
      // Whole seconds, truncated, split into minutes and seconds: 125 s is passed to the format as
      // 2 and 5.
      val time = part.startTime / 1_000_000_000L
      it.text = it.resources.getString(R.string.start_time_format, time / 60, time % 60)
    }
    endLabel?.let {
      // This label uses the clip's length, not the duration field that the end slider sets.
      val time = part.length / 1_000_000_000L
      it.text = it.resources.getString(R.string.end_time_format, time / 60, time % 60)
    }
  }

  open fun onMenuChanged(history: HistoryState?) {
    playToggle?.isChecked = !videoState.isSeekable
  }

  override fun createShowAnimator(panelView: View): Animator = slideAnimator(panelView, true)

  override fun createExitAnimator(panelView: View): Animator = slideAnimator(panelView, false)
}
