/*
 * Draws a crop mask over the source image on the GPU when the current crop aspect calls for one.
 * doOperation fetches the source texture and checks the aspect and transformSettings to decide
 * whether to pass it through. Otherwise it computes the crop rectangle, its center and a radius,
 * and feeds these into cropMaskProgram with pooled relative bounds while frameBufferTexture is
 * bound. The pooled rect is taken before drawing and released afterwards, and frameBufferTexture
 * is returned even when drawing failed.
 */
package ly.img.android.pesdk.backend.operator.rox

import android.opengl.GLES20
import assets.CropAspect
import geometry.PooledRect
import app.image.ImageInfo
import app.image.RenderRequestScope
import kotlin.math.min
import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.backend.model.state.TransformSettings
import opengl.GlFrameBufferTexture
import opengl.GlTexture
import programs.GlProgramCropMask
import ly.img.android.pesdk.backend.operator.rox.SetupInit

class RoxCropMaskOperation : RoxGlOperation() {

    override val estimatedMemoryConsumptionFactor: Float = 1f


    val cropMaskProgram: GlProgramCropMask by SetupInit { GlProgramCropMask() }


    private val transformSettings by lazy {
        stateHandler.getStateModel(
            TransformSettings::class.java
        )
    }
    /**
     * Looked up lazily, like transformSettings, on first use inside doOperation.
     */
    private val showState by lazy { stateHandler.getStateModel(EditorShowState::class.java) }
    private val frameBufferTexture: GlFrameBufferTexture by SetupInit {
        GlFrameBufferTexture().apply { C(GLES20.GL_LINEAR, GLES20.GL_CLAMP_TO_EDGE) }
    }

    override fun doOperation(requested: ImageInfo): GlTexture {
        val imageSource =
            RenderRequestScope.obtain(requested)
        val texture: GlTexture = requestSourceAsTexture(imageSource)
        imageSource.release()
        val cropAspect: CropAspect = transformSettings.I0()
        // As written, isFixedAspect is hasMask(), and isVariableAspect is true when the mask is
        // persistent or the request is empty.
        val isFixedAspect = cropAspect.hasMask()
        val isVariableAspect = cropAspect.isMaskPersistent() || requested.isEmpty
        // The source passes through unless three things hold: the aspect has a mask, the mask is
        // persistent or the request is empty, and r0() is false. A masked, non-persistent aspect
        // on a non-empty request is returned unmasked.
        if (!isFixedAspect || !isVariableAspect || transformSettings.r0()) {
            return texture
        }


        val cropRect = transformSettings.j1(requested.cropRect)

        // Taken from the pool here and released only after the try block, once drawing is done.
        val relativeBounds = PooledRect.obtain(showState.Y())

        val centerPxW = cropRect.centerX()
        val centerPxH = cropRect.centerY()
        // Half the shorter crop side minus half a pixel: a 200x100 crop gives 100 / 2 - 0.5 =
        // 49.5.
        val renderRadius = min(
            cropRect.getWidth(),
            cropRect.getHeight()
        ) / 2f - .5f
        frameBufferTexture.Q(texture)
        // Render into the frame buffer texture
        try {
            frameBufferTexture.m0(true, 0)
            cropMaskProgram.B(texture.y())
            // The inner try separates failures in the program calls from failures of m0 or B,
            // which the outer catch prints; in both cases o0 still runs.
            try {
                // One recording only: a second m0 would save this buffer as the one o0 goes back to.
                val program = cropMaskProgram

                program.apply {
                    C()
                    x(
                        requested.filter,
                        relativeBounds,
                        frameBufferTexture.w(), frameBufferTexture.q()
                    )

                    N(transformSettings.L0())

                    M(
                        frameBufferTexture.w(),
                        frameBufferTexture.q()
                    )

                    I(renderRadius)


                    F(1f)


                    // Center of the same crop rectangle the radius was derived from.
                    K(
                        centerPxW,
                        centerPxH
                    )
                    H(texture)

                    j()
                }

            } catch (e: Exception) {
                e.printStackTrace()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            frameBufferTexture.o0()
        }


        // Released only after all drawing, since it was passed to x above.
        relativeBounds.release()

        // Returned even if drawing failed, with whatever the buffer then holds.
        return frameBufferTexture
    }

    override fun flagAsDirty() {
        super.flagAsDirty()
    }


}
