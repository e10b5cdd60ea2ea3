/*
 * Applies the color adjustment settings to the source image on the GPU. doOperation fetches the
 * source as a texture and releases the request scope. When hasAdjustments() reports a change, it
 * sizes frameBufferTexture to the source and binds it, then feeds each adjustment value and one
 * combined color matrix into adjustProgram and blits. Brightness, saturation, contrast and shadows
 * go through buildColorMatrix, which refills the shared colorMatrix field each call; the other
 * adjustments are set as separate uniforms.
 */
package ly.img.android.pesdk.backend.operator.rox

import android.graphics.ColorMatrix
import android.opengl.GLES20
import gl.effect.GlProgramAdjust
import app.image.ImageInfo
import app.image.RenderRequestScope
import ly.img.android.pesdk.backend.model.state.ColorAdjustmentSettings
import opengl.GlFrameBufferTexture
import opengl.GlTexture

/**
 * Runs the adjust program over the source texture into its own frame buffer texture. When
 * settings.hasAdjustments() is false, the source texture is returned unchanged and nothing is drawn.
 */
class RoxAdjustOperation : RoxGlOperation() {

    override val estimatedMemoryConsumptionFactor: Float = 1f

    val adjustProgram: GlProgramAdjust by SetupInit { GlProgramAdjust() }
    /**
     * Resolved from stateHandler on first access, so stateHandler must be available by the first
     * doOperation call.
     */
    val colorAdjustmentSettings by lazy {
        stateHandler.getStateModel(
            ColorAdjustmentSettings::class.java
        )
    }
    val frameBufferTexture: GlFrameBufferTexture by SetupInit {
        GlFrameBufferTexture().apply { setFilter(GLES20.GL_LINEAR) }
    }
    /**
     * Reused on every render; buildColorMatrix resets it before filling, so no values carry over
     * from earlier frames.
     */
    private val colorMatrix = ColorMatrix()

    override fun glSetup() = true

    override fun doOperation(requested: ImageInfo): GlTexture {
        val imageSource = RenderRequestScope.obtain(requested)
        val texture = requestSourceAsTexture(imageSource)
        // The scope is only needed to request the source texture, so it is handed back right away.
        imageSource.release()

        if (!colorAdjustmentSettings.hasAdjustments()) {
            return texture
        }

        // Matches the output size to the source before binding, so the blit covers the whole
        // image.
        frameBufferTexture.changeSize(texture)
        // Render into the frame buffer texture
        try {
            frameBufferTexture.bind(true, 0)
            val program = adjustProgram
            program.useProgram()
            program.setUniformImage(texture)
            program.setExposure(colorAdjustmentSettings.getExposure())
            program.setGamma(colorAdjustmentSettings.getGamma())
            program.setHighlights(colorAdjustmentSettings.getHighlights())
            program.setWhites(colorAdjustmentSettings.getWhites())
            program.setBlacks(colorAdjustmentSettings.getBlacks())
            program.setTemperature(colorAdjustmentSettings.getTemperature())
            program.setTint(colorAdjustmentSettings.getTint())
            program.setFade(colorAdjustmentSettings.getFade())
            program.setVignette(colorAdjustmentSettings.getVignette())
            program.setColorMatrix(buildColorMatrix(colorAdjustmentSettings, colorMatrix))

            program.blit()
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            // Because this is in finally, unbind runs even when program setup throws. The error is
            // only printed, and the frame buffer texture is still returned.
            frameBufferTexture.unbind()
        }
        return frameBufferTexture
    }

    /**
     * Adds nothing beyond the base behaviour.
     */
    override fun flagAsDirty() {
        super.flagAsDirty()
    }

    /**
     * Composes the four matrix-based adjustments into the given colorMatrix and returns that same
     * instance. reset() makes it identity first, so earlier frames do not accumulate. postConcat
     * applies each new matrix after the current one, so the order is brightness, saturation,
     * contrast, then shadows. Reordering changes the result, since color matrices generally do not
     * commute.
     */
    fun buildColorMatrix(settings: ColorAdjustmentSettings, colorMatrix: ColorMatrix): ColorMatrix {
        colorMatrix.reset()
        val brightness = settings.getBrightness()
        val contrast = settings.getContrast()
        val saturation = settings.getSaturation()
        val shadows = settings.getShadows()
        colorMatrix.postConcat(ly.img.android.pesdk.utils.ColorMatrixUtils.brightnessMatrix(brightness))
        colorMatrix.postConcat(ly.img.android.pesdk.utils.ColorMatrixUtils.saturationMatrix(saturation))
        colorMatrix.postConcat(ly.img.android.pesdk.utils.ColorMatrixUtils.contrastMatrix(contrast))
        colorMatrix.postConcat(ly.img.android.pesdk.utils.ColorMatrixUtils.shadowsMatrix(shadows))
        return colorMatrix
    }

}
