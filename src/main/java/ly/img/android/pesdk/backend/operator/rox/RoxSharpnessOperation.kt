package ly.img.android.pesdk.backend.operator.rox

import android.opengl.GLES20
import app.image.ImageInfo
import gl.effect.SharpenProgram
import ly.img.android.pesdk.backend.model.state.ColorAdjustmentSettings
import opengl.GlFrameBufferTexture
import opengl.GlTexture

/**
 * Sharpens (positive sharpness) or softens (negative) the source texture into its own frame
 * buffer texture; a sharpness of 0 passes the source through.
 */
class RoxSharpnessOperation : RoxGlOperation() {
    override val estimatedMemoryConsumptionFactor: Float = 1f

    private val sharpenProgram: SharpenProgram by SetupInit { SharpenProgram() }
    private val colorAdjustmentSettings by lazy {
        stateHandler.getStateModel(ColorAdjustmentSettings::class.java)
    }
    private val frameBufferTexture: GlFrameBufferTexture by SetupInit {
        GlFrameBufferTexture().apply { setFilter(GLES20.GL_LINEAR) }
    }

    override fun glSetup() = true

    override fun doOperation(requested: ImageInfo): GlTexture {
        val texture = sourceTextureAsRequested(requested)
        val sharpness = colorAdjustmentSettings.getSharpness()
        if (sharpness == 0f) return texture

        frameBufferTexture.changeSize(texture)
        frameBufferTexture.bind(true, 0)
        try {
            sharpenProgram.useProgram()
            sharpenProgram.setInputTexture(texture)
            sharpenProgram.setPixelDimension(1f / texture.width, 1f / texture.height)
            sharpenProgram.setSharpness(sharpness)
            sharpenProgram.blit()
        } finally {
            frameBufferTexture.unbind()
        }
        return frameBufferTexture
    }
}
