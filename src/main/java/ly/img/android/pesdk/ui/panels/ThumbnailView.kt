/*
 * Renders the latest texture from RoxLoadOperation into a GL texture view. Each frame first clears
 * to opaque black and draws nothing more when no texture exists. The rectangle and the drawer are
 * created through SetupInit factories. Each frame posts a request for the next one while the view
 * stays attached, so the view keeps redrawing.
 */
package ly.img.android.pesdk.ui.panels

import android.content.Context
import android.opengl.GLES20
import android.util.AttributeSet
import canvas.GlProgram
import canvas.GlRect
import ly.img.android.pesdk.backend.operator.rox.RoxLoadOperation
import programs.GlDrawer
import ui.state.UiTextureView

/**
 * Draw custom Thumbnail
 */
open class ThumbnailView @JvmOverloads constructor(context: Context, attributeSet: AttributeSet? = null, defStyleAttr: Int = 0) :
    UiTextureView(context, attributeSet, defStyleAttr) {
    private object ShapeFactory : () -> GlRect {
        override fun invoke(): GlRect =
            GlRect(GlProgram.defaultShape, true)
    }

    private object ShapeDrawProgramFactory : () -> GlDrawer {
        override fun invoke(): GlDrawer = GlDrawer()
    }

    private val shape: GlRect by SetupInit(ShapeFactory)
    private val shapeDrawProgram: GlDrawer by SetupInit(ShapeDrawProgramFactory)

    /**
     * Every frame is reported as complete.
     */
    override fun isRenderComplete(): Boolean {
        return true
    }

    override fun onRender() {

        GLES20.glClearColor(0f, 0f, 0f, 1f)
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT)

        val frameBuffer = RoxLoadOperation.lastTexture()
        frameBuffer?.let {
            shapeDrawProgram.setExternalTexture(it.isExternalTexture())
            shape.enable(shapeDrawProgram)
            shapeDrawProgram.setUniformImage(it)
            shape.draw()
            shape.disable()
        }

        // The redraw loop ends once the view is detached.
        if (isAttached) {
            post { requestRender() }
        }
    }

}
