package ly.img.android.pesdk.backend.operator.rox

import android.graphics.RectF
import android.opengl.GLES20
import app.image.ImageInfo
import app.image.RenderRequestScope
import canvas.GlRect
import geometry.TransformMatrix
import ly.img.android.pesdk.backend.model.state.ColorPipetteState
import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.backend.model.state.TransformSettings
import opengl.GlFrameBufferTexture
import opengl.GlTexture
import programs.GlDrawer
import kotlin.math.max
import kotlin.math.min

/**
 * The last operation of the stage's preview chain. It asks its source for the crop at the size it
 * has on the stage (never above the source's own size) and draws it where the world transform of
 * [EditorShowState] places it, into the bound frame buffer (the stage's surface) cleared to the
 * background colour; while the transform tool is open, the whole source around the crop. While
 * the colour pipette is the active layer, a frame after its move samples the photo under it.
 */
class RoxScreenOperation : RoxGlOperation() {

    override val estimatedMemoryConsumptionFactor = 1f

    private val showState by lazy { stateHandler.getStateModel(EditorShowState::class.java) }
    private val transformSettings by lazy { stateHandler.getStateModel(TransformSettings::class.java) }
    private val pipette by lazy { stateHandler.getStateModel(ColorPipetteState::class.java) }

    private val drawer by SetupInit { GlDrawer() }
    private val shape by SetupInit { GlRect() }
    private val pipetteFrame by SetupInit { GlFrameBufferTexture() }

    override fun glSetup() = true

    override fun doOperation(requested: ImageInfo): GlTexture? {
        val stage = RectF(showState.stageRect)
        val crop = transformSettings.obtainCropRect()
        // While the transform tool edits the crop, the whole source shows around it.
        if (transformSettings.isActiveLayer) showState.getSourceRect(crop)
        val world = showState.obtainImageTransformation()
        val request = RenderRequestScope.obtain(requested)
            .setPreviewRegion(crop, max(1f, 1f / world.mapRadius(1f)))
        val source = requestSourceAsTextureOrNull(request)
        request.release()

        GLES20.glViewport(0, 0, stage.width().toInt(), stage.height().toInt())
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT)
        if (source != null) {
            shape.setShape(crop, world, stage)
            shape.setTextureRegion(null, 1f, 1f)
            shape.enable(drawer)
            drawer.setUniformImage(source)
            shape.draw()
            shape.disable()
            if (pipette.isActiveLayer && pipette.consumeReset()) samplePipette(source, crop, world)
        }
        world.recycle()
        crop.recycle()
        return source
    }

    /**
     * Gives the pipette the [SAMPLE] x [SAMPLE] pixels of [source] (which shows [crop]) around its
     * stage position, repeating the edge pixels, and takes the centre one as its colour.
     */
    private fun samplePipette(source: GlTexture, crop: RectF, world: TransformMatrix) {
        val point = floatArrayOf(pipette.positionX, pipette.positionY)
        world.createInverted().also { it.mapPoints(point) }.recycle()
        val cx = ((point[0] - crop.left) / crop.width() * source.width).toInt().coerceIn(0, source.width - 1)
        val cy = ((point[1] - crop.top) / crop.height() * source.height).toInt().coerceIn(0, source.height - 1)
        val w = min(SAMPLE, source.width)
        val h = min(SAMPLE, source.height)
        val x0 = (cx - SAMPLE / 2).coerceIn(0, source.width - w)
        val y0 = (cy - SAMPLE / 2).coerceIn(0, source.height - h)
        pipetteFrame.drawTexture(source, source.width, source.height)
        val block = pipetteFrame.readPixels(x0, y0, w, h)
        pipette.setSampleImage(IntArray(SAMPLE * SAMPLE) {
            val x = (cx - SAMPLE / 2 + it % SAMPLE).coerceIn(x0, x0 + w - 1) - x0
            val y = (cy - SAMPLE / 2 + it / SAMPLE).coerceIn(y0, y0 + h - 1) - y0
            block[y * w + x]
        }, SAMPLE, SAMPLE)
        pipette.applySampleColor()
    }

    companion object {
        /** The side of the pipette's sample in pixels; odd, so that one pixel is the centre. */
        const val SAMPLE = 9
    }
}
