package ly.img.android.pesdk.backend.layer

import editor.model.CallRegistry
import ly.img.android.pesdk.backend.layer.base.WorldTransformLayerCalls

/**
 * FrameLayer's events: a new frame or frame width loads the frame again, once the layer is set up (its setup
 * loads the frame itself). Binding replays the world transformation as for every GL layer.
 */
class FrameLayerCalls : CallRegistry {
    private val updateFrame = CallRegistry.CallFunction { _, layer, _ -> (layer as FrameLayer).run { if (isSetupDone) updateFrame() } }
    override val synchronyCalls: Map<String, CallRegistry.CallFunction> = emptyMap()
    override val mainThreadCalls: Map<String, CallRegistry.CallFunction> =
        listOf("FRAME_CONFIG", "FRAME_SCALE").associate { "FrameSettings.$it" to updateFrame }
    override val workerThreadCalls: Map<String, CallRegistry.CallFunction> = emptyMap()
    override val initCall: CallRegistry.CallFunction = WorldTransformLayerCalls.initCall
}
