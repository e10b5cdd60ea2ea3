package ly.img.android.pesdk.backend.operator.rox

import android.opengl.GLES20
import app.image.ImageInfo
import ly.img.android.pesdk.backend.layer.base.DrawLayer
import ly.img.android.pesdk.backend.layer.base.GlRenderLayer
import ly.img.android.pesdk.backend.model.state.LayerListSettings
import opengl.GlFrameBufferTexture
import opengl.GlTexture

/**
 * Draws the GL layers of the layer list (the [DrawLayer]s and [GlRenderLayer]s, in list order)
 * over its source. Without such a layer the source passes through.
 */
class RoxLayerCombineOperation : RoxGlOperation() {

    override val estimatedMemoryConsumptionFactor = 1f

    private val layerListSettings by lazy { stateHandler.getStateModel(LayerListSettings::class.java) }

    private val frameBuffer by SetupInit { GlFrameBufferTexture().apply { setFilter(GLES20.GL_LINEAR) } }

    override fun glSetup() = true

    override fun doOperation(requested: ImageInfo): GlTexture? {
        val source = sourceTextureAsRequestedOrNull(requested) ?: return null
        val layers = ArrayList<Any>()
        layerListSettings.lockRead()
        try {
            layerListSettings.layerSettingsList.forEach {
                val layer = it.getLayer()
                if (layer is DrawLayer || layer is GlRenderLayer) layers.add(layer)
            }
        } finally {
            layerListSettings.unlockRead()
        }
        if (layers.isEmpty()) return source

        frameBuffer.drawTexture(source, source.width, source.height)
        frameBuffer.bind(false)
        try {
            for (layer in layers) {
                val complete = when (layer) {
                    is DrawLayer -> layer.glDrawLayer(requested)
                    is GlRenderLayer -> !layer.shouldDraw() || layer.drawLayer(requested, source)
                    else -> true
                }
                if (!complete) flagAsIncomplete()
            }
        } finally {
            frameBuffer.unbind()
        }
        return frameBuffer
    }
}
