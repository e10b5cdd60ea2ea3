/*
 * Base for GL layers that can draw the incoming texture as a full quad before their own content.
 * drawLayer runs the SetupInit blocks once, retries glSetup until it returns true, and then calls
 * onDraw. A BackgroundExecutor held in a field resets both flags from its rebound and release
 * callbacks, so setup repeats on the next call. The incomplete flag is cleared on each call and
 * returned negated as the result.
 */
package ly.img.android.pesdk.backend.layer.base

import android.opengl.GLES20
import app.events.StateHandler
import app.image.ImageInfo
import gl.BackgroundExecutor
import canvas.GlRect
import programs.GlDrawer
import opengl.GlTexture

abstract class GlRenderLayer(stateHandler: StateHandler) : GlLayerBase(stateHandler) {
    private var needBlocksInit = true

    private lateinit var glContextDestroyDetectionDummy: BackgroundExecutor

    private var needSetup = true
    var incomplete = false

    override fun glSetup(): Boolean {
        // The default setup always succeeds. It creates the drawer and rectangle that the texture
        // pass in drawLayer dereferences with !!, so an override must still provide both whenever
        // that pass can run.
        glProgram = GlDrawer()
        geometry = GlRect()

        return true
    }

    fun drawLayer(requested: ImageInfo, texture: GlTexture?): Boolean {
        incomplete = false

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

            // Runs before glSetup so that setup code can read SetupInit values.
            setupBlocks.forEach { it.initialize() }
        }

        if (needSetup) {
            needSetup = !glSetup()
        }

        if (!needSetup) {
            // Draws the given texture as a full quad before the layer content.
            if (showState.hasCanvasMode(16) && texture != null) {
                geometry!!.enable(glProgram!!)
                glProgram!!.setUniformImage(texture)
                geometry!!.draw()
                geometry!!.disable()
            }
            // Called even when the texture is null or the quad pass was skipped.
            onDraw(requested, texture)
            // Subclasses set incomplete during onDraw to make this return false.
            return !incomplete
        }
        return false
    }

    abstract fun shouldDraw(): Boolean
    abstract fun onDraw(requested: ImageInfo, texture: GlTexture?)

    var geometry: GlRect? = null
    var glProgram: GlDrawer? = null
}
