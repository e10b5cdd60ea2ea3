package ly.img.android.pesdk.backend.operator.rox

import android.graphics.RectF
import android.opengl.GLES20
import app.image.ImageInfo
import app.image.RenderRequestScope
import canvas.GlRect
import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.backend.model.state.TransformSettings
import opengl.GlTexture
import programs.GlDrawer
import kotlin.math.max

/**
 * The last operation of the stage's preview chain. It asks its source for the crop at the size it
 * has on the stage (never above the source's own size) and draws it where the world transform of
 * [EditorShowState] places it, into the bound frame buffer (the stage's surface) cleared to the
 * background colour.
 */
class RoxScreenOperation : RoxGlOperation() {

    override val estimatedMemoryConsumptionFactor = 1f

    private val showState by lazy { stateHandler.getStateModel(EditorShowState::class.java) }
    private val transformSettings by lazy { stateHandler.getStateModel(TransformSettings::class.java) }

    private val drawer by SetupInit { GlDrawer() }
    private val shape by SetupInit { GlRect() }

    override fun glSetup() = true

    override fun doOperation(requested: ImageInfo): GlTexture? {
        val stage = RectF(showState.stageRect)
        val crop = transformSettings.obtainCropRect()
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
        }
        world.recycle()
        crop.recycle()
        return source
    }
}
