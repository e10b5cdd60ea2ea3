package ly.img.android.pesdk.ui.model.state

import editor.model.CallRegistry
import ly.img.android.pesdk.backend.model.state.LayerListSettings

/**
 * UiStateMenu's events: a newly selected layer opens its tool (UiStateMenu.openLayerTool), right
 * when the selection changes, so a tool pushed after clearing the selection stays open.
 */
class UiStateMenuCalls : CallRegistry {
    override val synchronyCalls: Map<String, CallRegistry.CallFunction> = mapOf(
        "LayerListSettings.SELECTED_LAYER" to CallRegistry.CallFunction { handler, menu, _ ->
            (menu as UiStateMenu).openLayerTool(handler.getStateModel(LayerListSettings::class.java))
        }
    )
    override val mainThreadCalls: Map<String, CallRegistry.CallFunction> = emptyMap()
    override val workerThreadCalls: Map<String, CallRegistry.CallFunction> = emptyMap()
    override val initCall = CallRegistry.CallFunction { _, _, _ -> }
}
