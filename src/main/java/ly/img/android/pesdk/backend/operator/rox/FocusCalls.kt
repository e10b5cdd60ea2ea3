package ly.img.android.pesdk.backend.operator.rox

import editor.model.CallRegistry

/** RoxFocusOperation's events: a change of the focus mode, intensity, position or radii renders it again. */
class FocusCalls : CallRegistry {
    private val markDirty = CallRegistry.CallFunction { _, operation, _ -> (operation as RoxFocusOperation).flagAsDirty() }
    override val synchronyCalls: Map<String, CallRegistry.CallFunction> =
        listOf("MODE", "INTENSITY", "POSITION", "GRADIENT_RADIUS").associate { "FocusSettings.$it" to markDirty }
    override val mainThreadCalls: Map<String, CallRegistry.CallFunction> = emptyMap()
    override val workerThreadCalls: Map<String, CallRegistry.CallFunction> = emptyMap()
    override val initCall = CallRegistry.CallFunction { _, _, _ -> }
}
