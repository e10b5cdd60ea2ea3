/*
 * Applies the clarity setting as a GPU pass. doOperation fetches the source texture and returns it
 * untouched when clarity is exactly 0. Otherwise it renders through clarityProgram into
 * frameBufferTexture, passing a per-texel size and a color matrix derived from clarity. That
 * matrix is rebuilt on the shared colorMatrix field each call.
 */
package ly.img.android.pesdk.backend.operator.rox

import android.graphics.ColorMatrix
import android.opengl.GLES20
import gl.effect.GlProgramClarity
import app.image.ImageInfo
import app.image.RenderRequestScope
import ly.img.android.pesdk.backend.model.state.ColorAdjustmentSettings
import opengl.GlFrameBufferTexture
import opengl.GlTexture

class RoxClarityOperation : RoxGlOperation() {
    override val estimatedMemoryConsumptionFactor: Float = 1f

    val clarityProgram: GlProgramClarity by SetupInit { GlProgramClarity() }
    private val colorAdjustmentSettings by lazy {
        stateHandler.getStateModel(
            ColorAdjustmentSettings::class.java
        )
    }
    private val frameBufferTexture: GlFrameBufferTexture by SetupInit {
        GlFrameBufferTexture().apply { setFilter(GLES20.GL_LINEAR) }
    }
    private val colorMatrix = ColorMatrix()
    override fun glSetup() = true

    override fun doOperation(requested: ImageInfo): GlTexture {
        val imageSource = RenderRequestScope.obtain(requested)
        val texture = requestSourceAsTexture(imageSource)
        imageSource.release()

        // Exact comparison: any nonzero value, however small, triggers a full render.
        if (colorAdjustmentSettings.getClarity() == 0f) {
            return texture
        }

        frameBufferTexture.changeSize(texture)
        // Render into the frame buffer texture
        try {
            frameBufferTexture.bind(true, 0)
            val clarity = colorAdjustmentSettings.getClarity()
            val program = clarityProgram
            program.useProgram()
            program.setUniformImage(texture)
            // Texel size comes from the requested size, not the texture's; a 1000x500 request
            // gives 0.001 and 0.002.
            program.setTexelSize(1f / requested.width, 1f / requested.height)
            program.setClarity(clarity)
            // Clarity also shifts color: saturation gets clarity * -0.3 and contrast clarity *
            // 0.1, applied in that order. Clarity 0.5 passes -0.15 to saturationMatrix and 0.05 to
            // contrastMatrix.
            program.setColorMatrix(colorMatrix.apply {
                reset()
                postConcat(
                    ly.img.android.pesdk.utils.ColorMatrixUtils.saturationMatrix(
                        clarity * -0.3f
                    )
                )
                postConcat(ly.img.android.pesdk.utils.ColorMatrixUtils.contrastMatrix(clarity * .1f))
            })

            program.blit()
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            // Runs even after a caught setup error, so unbind always follows bind.
            frameBufferTexture.unbind()
        }
        return frameBufferTexture
    }

    override fun flagAsDirty() {
        super.flagAsDirty()
    }
}
