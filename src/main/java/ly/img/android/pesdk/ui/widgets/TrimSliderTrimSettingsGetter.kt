/*
 * Returns the TrimSettings model from the owner's state handler on each call, and throws if that
 * handler is null.
 */
package ly.img.android.pesdk.ui.widgets

import app.events.StateHandlerOwner
import ly.img.android.pesdk.backend.model.state.TrimSettings
import ly.img.android.pesdk.backend.model.state.manager.StateModel

class TrimSliderTrimSettingsGetter(private val owner: StateHandlerOwner) : () -> StateModel {
  override fun invoke(): StateModel = owner.stateHandler!!.getStateModel(TrimSettings::class.java)
}
