/*
 * Drives a video trim panel. onAttached finds the slider, the play toggle and two time labels, and
 * wires the toggle to start or stop playback through VideoState. updateTimeLabels formats the
 * current playback position and the trimmed length as minutes and seconds. TrimSettings is
 * registered as history so trim edits are recorded. The panel slides and fades in and out, with no
 * visible entry animation when the current tool is the trim tool itself.
 */
package ly.img.android.pesdk.ui.panels

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.view.View
import android.widget.TextView
import android.widget.ToggleButton
import androidx.annotation.Keep
import app.license.ToolType
import app.events.StateHandler
import kotlin.math.floor
import ly.img.android.pesdk.backend.model.state.TrimSettings
import ly.img.android.pesdk.backend.model.state.VideoState
import ly.img.android.pesdk.ui.model.state.UiStateMenu
import ly.img.android.pesdk.ui.widgets.TrimSlider
import ly.img.android.pesdk.utils.ViewAnimatorListener
import videotrim.R

open class VideoTrimToolPanel @Keep constructor(stateHandler: StateHandler) :
  AbstractToolPanel(stateHandler) {
  companion object {
    private val layoutResource: Int = R.layout.panel_video_trim
  }

  override fun getLayoutResource(): Int = VideoTrimToolPanel.layoutResource

  /**
   * These views stay null until onAttached, so the safe calls make refreshSlider, updatePlayToggle
   * and updateTimeLabels do nothing before then.
   */
  private var trimSlider: TrimSlider? = null

  private var playToggle: ToggleButton? = null

  private var startLabel: TextView? = null

  private var endLabel: TextView? = null

  final override fun feature(): ToolType = ToolType.TRIM

  override fun getHistorySettings(): Array<Class<*>> = arrayOf(TrimSettings::class.java)

  private val videoState: VideoState = stateHandler[VideoState::class.java]

  private val trimSettings: TrimSettings = stateHandler[TrimSettings::class.java]

  override fun onAttached(context: Context, panelView: View) {
    super.onAttached(context, panelView)

    endLabel = panelView.findViewById(R.id.endTimeLabel)
    startLabel = panelView.findViewById(R.id.startTimeLabel)
    trimSlider = panelView.findViewById(R.id.trimSlider)
    playToggle = panelView.findViewById(R.id.playPauseToggle)

    playToggle?.setOnClickListener {
      // Both the toggle action and updatePlayToggle key off isSeekable: it stops the video when
      // true, and the toggle is checked when false.
      if (videoState.isSeekable) {
        videoState.stopVideo()
      } else {
        videoState.startVideo()
      }
    }
  }

  open fun refreshSlider() {
    trimSlider?.refresh()
  }

  override fun onDetached() {

  }

  override fun createExitAnimator(panelView: View): Animator {
    val set = AnimatorSet()
    set.playTogether(
      ObjectAnimator.ofFloat(panelView, "alpha", 1f, 0f),
      ObjectAnimator.ofFloat(panelView, "translationY", 0f, panelView.height.toFloat()))
    set.addListener(ViewAnimatorListener(panelView))
    set.duration = 300
    return set
  }

  override fun createShowAnimator(panelView: View): Animator {
    val set = AnimatorSet()
    set.playTogether(
      ObjectAnimator.ofFloat(panelView, "alpha", 0f, 1f),
      ObjectAnimator.ofFloat(panelView, "translationY", panelView.height.toFloat(), 0f))
    set.addListener(ViewAnimatorListener(panelView))
    // A duration of 0 shows the panel at once when the menu's current tool id is imgly_tool_trim.
    set.duration = if (stateHandler[UiStateMenu::class].toolId == "imgly_tool_trim") 0 else 300
    return set
  }

  open fun updatePlayToggle() {
      playToggle?.isChecked = !videoState.isSeekable
  }

  open fun updateTimeLabels() {
    // A negative presentation time is clamped to 0, so the start label never shows a negative
    // value.
    val startTime = videoState.presentationTime.coerceAtLeast(0L)
    // A negative trim end counts as unset and is replaced by the full video duration.
    val endTime: Long = if (trimSettings.endTime.let { it < 0L })
      videoState.videoDuration
    else
      trimSettings.endTime
    // The trimmed length is the end minus the clamped start, floored at 0.
    val trimTime = (endTime - trimSettings.clampedStartTime).coerceAtLeast(0L)

    startLabel?.let {
      // Values are in nanoseconds and truncated to whole seconds. For example, 125.5e9 ns becomes
      // 125 s, shown as 2 minutes and 5 seconds.
      val time: Float = (startTime / 1e9).toLong().toFloat()
      val minutesLong = floor(time / 60).toLong()
      val seconds = (time - minutesLong * 60).toLong()
      it.text = it.resources.getString(R.string.start_time_format, minutesLong, seconds)
    }

    endLabel?.let {
      // For example, an end of 90e9 ns and a clamped start of 30e9 ns give 60 s, shown as 1 minute
      // and 0 seconds.
      val time: Float = (trimTime / 1e9).toLong().toFloat()
      val minutesLong = floor(time / 60).toLong()
      val seconds = (time - minutesLong * 60).toLong()
      it.text = it.resources.getString(R.string.end_time_format, minutesLong, seconds)
    }
  }
}
