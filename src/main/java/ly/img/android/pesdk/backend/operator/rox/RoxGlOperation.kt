package ly.img.android.pesdk.backend.operator.rox

import app.image.ImageInfo
import app.image.ImageLoader
import opengl.GlTexture

/**
 * Base of the operations that render with GL: [glSetup] makes the GL objects (and is retried until
 * it succeeds), [doOperation] renders a request into a texture. An operation that could not finish
 * its result calls [flagAsIncomplete]; the result is then marked as loading and rendered again.
 */
abstract class RoxGlOperation : RoxOperation() {

    private var glSetupDone = false
    private var incomplete = false

    /** Whether the operation renders at all; an inactive one passes its source through. */
    open val isActive: Boolean = true

    abstract fun glSetup(): Boolean

    abstract fun doOperation(requested: ImageInfo): GlTexture?

    fun flagAsIncomplete() {
        incomplete = true
    }

    override fun setup() {
        glSetupDone = glSetup()
    }

    override fun doOperation(imageInfo: ImageInfo, result: ImageLoader) {
        if (!glSetupDone) glSetupDone = glSetup()
        if (!glSetupDone) {
            result.setLoading(true)
            flagAsDirty()
            return
        }
        incomplete = false
        val texture = if (isActive) doOperation(imageInfo) else requestSourceAsTextureOrNull(app.image.RenderRequestScope.obtain(imageInfo))
        result.setSource(texture)
        if (incomplete) {
            result.setLoading(true)
            flagAsDirty()
        }
    }

    override fun onRelease() {
        super.onRelease()
        glSetupDone = false
    }
}
