/*
 * Returns the VideoCompositionSettings state model from the owner's state handler on each call; it
 * throws if the handler is null then.
 */
package ly.img.android.pesdk.ui.widgets

import app.events.StateHandlerOwner
import ly.img.android.pesdk.backend.model.state.VideoCompositionSettings
import ly.img.android.pesdk.backend.model.state.manager.StateModel

class TrimSliderCompositionSettingsGetter(private val owner: StateHandlerOwner) : () -> StateModel {

  override fun invoke(): StateModel = owner.stateHandler!!.getStateModel(VideoCompositionSettings::class.java)

}
