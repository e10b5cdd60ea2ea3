/*
 * Lets the user pick a color for the selected ObviLix layer from the configured color list. Each
 * pick is written to UiStateObviLix and to that layer's settings. The layer is captured in
 * preAttach and dropped in onDetached. Between those calls the color getter and setter act on the
 * layer; outside them, writes reach only the UI state and reads return 0.
 */
package ly.img.android.pesdk.ui.panels

import android.content.Context
import android.view.View
import androidx.annotation.Keep
import app.events.StateHandler
import ly.img.android.pesdk.backend.model.state.LayerListSettings
import ly.img.android.pesdk.backend.model.state.layer.ObviLixLayerSettings
import ly.img.android.pesdk.backend.model.state.manager.Settings
import ly.img.android.pesdk.ui.model.state.UiConfigObviLix
import ly.img.android.pesdk.ui.model.state.UiStateObviLix
import ly.img.android.pesdk.ui.panels.item.ColorItem2

@Keep
open class ObviLixColorToolPanel(stateHandler: StateHandler) :
  ColorOptionToolPanel(stateHandler) {
  private val layerListSettings: LayerListSettings = stateHandler[LayerListSettings::class]
  private val obviLixConfig: UiConfigObviLix = stateHandler[UiConfigObviLix::class]
  private val obviLixUiState = stateHandler[UiStateObviLix::class]
  /**
   * Stays null when the selected layer is not an ObviLixLayerSettings, so the getter then falls
   * back to 0.
   */
  private var currentObviLixLayerSettings: ObviLixLayerSettings? = null

  override var color: Int
    get() = currentObviLixLayerSettings?.color ?: 0
    set(color) {
      // The UI state is written even when no layer is captured, so it still receives the chosen
      // color.
      obviLixUiState.color = color
      currentObviLixLayerSettings?.let {
        it.color = color
      }
      // Local state is saved only after both the UI state and the layer have been updated.
      saveLocalState()
    }

  override val colorList: ArrayList<ColorItem2>
    get() = obviLixConfig.colorArrayList

  override fun getHistorySettings(): Array<Class<out Settings<*>>>? {
    return arrayOf(LayerListSettings::class.java)
  }

  override fun getHistoryLevel(): Int {
    return -2
  }

  public override fun onDetached() {
    super.onDetached()
    currentObviLixLayerSettings = null
  }

  public override fun preAttach(context: Context?, view: View) {
    super.preAttach(context, view)
    currentObviLixLayerSettings =
      layerListSettings.selectedLayer as? ObviLixLayerSettings
  }

  companion object {
    /**
     * ObviLixOptionToolPanel.openColorTool pushes this panel by this id.
     */
    const val TOOL_ID = "imgly_tool_text_design_color"
  }
}
