/*
 * Base for layers that appear on a video timeline. The layer is selectable and drawable when it is
 * enabled or when the current absolute presentation time falls inside the start and end times of
 * its settings.
 */
package ly.img.android.pesdk.backend.layer

import app.events.StateHandler
import ly.img.android.pesdk.backend.layer.base.DrawLayer
import ly.img.android.pesdk.backend.model.state.LoadState
import ly.img.android.pesdk.backend.model.state.VideoState
import ly.img.android.pesdk.backend.model.state.layer.SpriteLayerSettings

abstract class SpriteLayer(
  stateHandler: StateHandler,
  private val settings: SpriteLayerSettings
) : DrawLayer(stateHandler) {
  private val loadState by lazy { stateHandler.getStateModel(LoadState::class.java) }
  private val videoState by lazy { stateHandler.getStateModel(VideoState::class.java) }

  fun isInTimeRange(): Boolean {
    val start = settings.startTimeInNano
    val end = settings.getEndTime()
    val current = videoState.absolutePresentationTime

    // Both ends are inclusive. With start 1 s, end 3 s and current 3 s, the result is true.
    return start <= current && current <= end
  }

  fun isMovable() = settings.run { activated || isSelected }
  override fun isSelectable() = isEnabled || isInTimeRange()

  override fun shouldDrawLayer(): Boolean {
    // An enabled layer outside its range is drawn only during accurate seeking.
    return (isEnabled && videoState.isAccurateSeek) || isInTimeRange()
  }
}
