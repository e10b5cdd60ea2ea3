package ly.img.android.pesdk.backend.operator.rox

import android.graphics.ColorMatrix
import android.opengl.GLES20
import gl.effect.GlProgramClarity
import app.image.ImageInfo
import app.image.RenderRequestScope
import ly.img.android.pesdk.backend.model.state.ColorAdjustmentSettings
import opengl.GlFrameBufferTexture
import opengl.GlTexture
import ly.img.android.pesdk.backend.operator.rox.SetupInit

class RoxClarityOperation : RoxGlOperation() {
    override val estimatedMemoryConsumptionFactor: Float = 1f

    val clarityProgram: GlProgramClarity by SetupInit { GlProgramClarity() }
    private val colorAdjustmentSettings by lazy {
        stateHandler.getStateModel(
            ColorAdjustmentSettings::class.java
        )
    }
    private val frameBufferTexture: GlFrameBufferTexture by SetupInit {
        GlFrameBufferTexture().apply { F(GLES20.GL_LINEAR) }
    }
    private val colorMatrix = ColorMatrix()
    override fun doOperation(requested: ImageInfo): GlTexture {
        val imageSource = RenderRequestScope.obtain(requested)
        val texture = requestSourceAsTexture(imageSource)
        imageSource.release()

        // A clarity of exactly 0 returns the source texture without a draw.
        if (colorAdjustmentSettings.e0() == 0f) {
            return texture
        }

        frameBufferTexture.Q(texture)
        // Render into the frame buffer texture
        try {
            frameBufferTexture.m0(true, 0)
            val clarity = colorAdjustmentSettings.e0()
            val program = clarityProgram
            program.C()
            program.H(texture)
            // Size of one texel in texture coordinates, e.g. a 1000x500 request gives 0.001 and
            // 0.002.
            program.I(1f / requested.width, 1f / requested.height)
            program.E(clarity)
            // The shared matrix is reset, then scaled by clarity. For example, clarity 0.5 gives
            // saturation -0.15 followed by contrast 0.05.
            program.J(colorMatrix.apply {
                reset()
                postConcat(
                    ly.img.android.pesdk.utils.ColorMatrixUtils.saturationMatrix(
                        clarity * -0.3f
                    )
                )
                postConcat(ly.img.android.pesdk.utils.ColorMatrixUtils.contrastMatrix(clarity * .1f))
            })

            program.j()
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            // Runs even after a caught setup error, so o0 always follows m0.
            frameBufferTexture.o0()
        }
        return frameBufferTexture
    }

    override fun flagAsDirty() {
        super.flagAsDirty()
    }
}
