/*
 * Drives one GL layer's draw pass. glDrawLayer first runs every registered SetupInit block, then
 * retries glSetup until it returns true, and only then calls onDrawLayer. An anonymous
 * BackgroundExecutor held in a field resets the init and setup flags from its rebound and release
 * callbacks, so the next glDrawLayer call repeats both stages. Subclasses report partial output by
 * calling flagAsIncomplete during onDrawLayer, which makes the call return false.
 */
package ly.img.android.pesdk.backend.layer.base

import app.events.StateHandler
import app.image.ImageInfo
import gl.BackgroundExecutor

abstract class DrawLayer(stateHandler: StateHandler) : GlLayerBase(stateHandler) {
    var isIncomplete = false
        private set

    var needSetup = true
    private var needBlocksInit = true

    private var glContextDestroyDetectionDummy: BackgroundExecutor? = null

    val isSetupDone: Boolean
        get() = !needSetup

    @Throws(InterruptedException::class)
    fun glDrawLayer(requested: ImageInfo): Boolean {
        // Reset on each call so that a flagAsIncomplete from an earlier frame does not carry into
        // this result.
        isIncomplete = false

        if (needBlocksInit) {
            needBlocksInit = false
            needSetup = true
            // Forces a new setup once the GL context is rebound or released.
            glContextDestroyDetectionDummy = object : BackgroundExecutor() {
                override fun onRebound() {
                    super.onRebound()
                    needBlocksInit = true
                    needSetup = true
                    this@DrawLayer.onRebound()
                }

                override fun onRelease() {
                    needBlocksInit = true
                    needSetup = true
                }
            }

            setupBlocks.forEach { it.initialize() }
        }

        if (needSetup) {
            // A false from glSetup leaves needSetup true, so this call returns false and the next
            // call tries setup again.
            needSetup = !glSetup()
            if (!needSetup) {
                afterGlSetupDone()
            }
        }

        if (!needSetup) {
            if (shouldDrawLayer()) {
                onDrawLayer(requested)
            }

            // Also returns true when shouldDrawLayer skipped drawing, because isIncomplete then
            // stays false.
            return !isIncomplete
        }
        return false
    }

    open fun onRebound() {

    }
    open fun shouldDrawLayer(): Boolean {
        return true
    }

    open fun afterGlSetupDone() {

    }

    @Throws(InterruptedException::class)
    abstract fun onDrawLayer(requested: ImageInfo)

    fun flagAsIncomplete() {
        isIncomplete = true
    }

    override fun onActivated() {
        super.onActivated()
        render()
    }

    override fun onDeactivated() {
        super.onDeactivated()
        render()
    }

    fun finalize() {
        glContextDestroyDetectionDummy = null
    }

}
