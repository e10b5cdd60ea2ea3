package ly.img.android.pesdk.backend.operator.rox

import android.graphics.ColorMatrix
import android.opengl.GLES20
import gl.effect.GlProgramAdjust
import app.image.ImageInfo
import app.image.RenderRequestScope
import ly.img.android.pesdk.backend.model.state.ColorAdjustmentSettings
import opengl.GlFrameBufferTexture
import opengl.GlTexture
import ly.img.android.pesdk.backend.operator.rox.SetupInit

/**
 * Runs the adjust program over the source texture into its own frame buffer texture. When
 * settings.K() is false, the source texture is returned unchanged and nothing is drawn.
 */
class RoxAdjustOperation : RoxGlOperation() {

    override val estimatedMemoryConsumptionFactor: Float = 1f

    val adjustProgram: GlProgramAdjust by SetupInit { GlProgramAdjust() }
    val colorAdjustmentSettings by lazy {
        stateHandler.getStateModel(
            ColorAdjustmentSettings::class.java
        )
    }
    val frameBufferTexture: GlFrameBufferTexture by SetupInit {
        GlFrameBufferTexture().apply { F(GLES20.GL_LINEAR) }
    }
    /**
     * Reused on every call instead of allocating, so buildColorMatrix resets it before
     * concatenating.
     */
    private val colorMatrix = ColorMatrix()

    override fun doOperation(requested: ImageInfo): GlTexture {
        val imageSource = RenderRequestScope.obtain(requested)
        val texture = requestSourceAsTexture(imageSource)
        imageSource.release()

        if (!colorAdjustmentSettings.K()) {
            return texture
        }

        frameBufferTexture.Q(texture)
        // Render into the frame buffer texture
        try {
            frameBufferTexture.m0(true, 0)
            val program = adjustProgram
            program.C()
            program.J(texture)
            program.E(colorAdjustmentSettings.c0())
            program.M(colorAdjustmentSettings.q0())
            program.L(colorAdjustmentSettings.p0())
            program.H(colorAdjustmentSettings.i0())
            program.K(colorAdjustmentSettings.l0())
            program.I(colorAdjustmentSettings.j0())
            program.N(buildColorMatrix(colorAdjustmentSettings, colorMatrix))

            program.j()
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            // Because this is in finally, o0 runs even when program setup throws. The error is
            // only printed, and the frame buffer texture is still returned.
            frameBufferTexture.o0()
        }
        return frameBufferTexture
    }

    override fun flagAsDirty() {
        super.flagAsDirty()
    }

    fun buildColorMatrix(settings: ColorAdjustmentSettings, colorMatrix: ColorMatrix): ColorMatrix {
        colorMatrix.reset()
        val brightness = settings.g0()
        val contrast = settings.f0()
        val saturation = settings.k0()
        val shadows = settings.d0()
        // Order matters: ColorMatrix.postConcat(m) sets this to m times this, so brightness acts
        // on the color first and shadows last.
        colorMatrix.postConcat(ly.img.android.pesdk.utils.ColorMatrixUtils.brightnessMatrix(brightness))
        colorMatrix.postConcat(ly.img.android.pesdk.utils.ColorMatrixUtils.saturationMatrix(saturation))
        colorMatrix.postConcat(ly.img.android.pesdk.utils.ColorMatrixUtils.contrastMatrix(contrast))
        colorMatrix.postConcat(ly.img.android.pesdk.utils.ColorMatrixUtils.shadowsMatrix(shadows))
        return colorMatrix
    }

}
