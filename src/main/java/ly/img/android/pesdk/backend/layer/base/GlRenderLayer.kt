package ly.img.android.pesdk.backend.layer.base

import android.opengl.GLES20
import app.events.StateHandler
import app.image.ImageInfo
import gl.BackgroundExecutor
import gl.GlProgram
import shapes.GlDrawer
import opengl.GlTexture

abstract class GlRenderLayer(stateHandler: StateHandler) : GlLayerBase(stateHandler) {
    private var needBlocksInit = true

    private lateinit var glContextDestroyDetectionDummy: BackgroundExecutor

    private var needSetup = true
    var incomplete = false

    override fun glSetup(): Boolean {
        glProgram = GlProgram(GlProgram.DEFAULT, true)
        geometry = GlDrawer()

        return true
    }

    /**
     * Returns true only when GL setup has succeeded and onDraw left incomplete unset.
     */
    fun drawLayer(requested: ImageInfo, texture: GlTexture?): Boolean {
        incomplete = false

        // Blocks are initialized on the first draw and again after the GL context is rebound or
        // released; each such reset also forces glSetup to run again.
        if (needBlocksInit) {
            needBlocksInit = false
            needSetup = true
            // Forces a new setup once the GL context is rebound or released.
            glContextDestroyDetectionDummy = object : BackgroundExecutor() {
                override fun onRebound() {
                    super.onRebound()
                    needBlocksInit = true
                    needSetup = true
                }

                override fun onRelease() {
                    needBlocksInit = true
                    needSetup = true
                }

            }

            setupBlocks.forEach { it.initialize() }
        }

        if (needSetup) {
            // A failed glSetup leaves needSetup true, so nothing is drawn, this call returns false
            // and the next call retries.
            needSetup = !glSetup()
        }

        if (!needSetup) {
            // Draws the given texture as a full quad before the layer content.
            if (showState.p0(16) && texture != null) {
                glProgram!!.bind(geometry!!)
                geometry!!.bindTexture(texture)
                GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4)
                glProgram!!.unbind()
            }
            onDraw(requested, texture)
            return !incomplete
        }
        return false
    }

    abstract fun shouldDraw(): Boolean
    abstract fun onDraw(requested: ImageInfo, texture: GlTexture?)

    var geometry: GlDrawer? = null
    var glProgram: GlProgram? = null
}
