/*
 * Wraps an external OES OpenGL texture that receives camera preview frames through a
 * SurfaceTexture. A preview's surface provider creates the SurfaceTexture on the texture handle
 * the first time it is needed and hands the camera a cached Surface built over it. Each
 * transformation update reports rotation and resolution to the controller and resizes the buffer.
 * Each frame callback goes to the frame listener, while updateTexture latches the newest frame and
 * getTransformMatrix reads its matrix; both do nothing before the SurfaceTexture exists. onRelease
 * drops the Surface and the SurfaceTexture, so a later request builds new ones.
 */
package camera.gl2

import android.graphics.SurfaceTexture
import android.opengl.GLES11Ext
import android.util.Log
import android.view.Surface
import camerax.Preview
import camerax.SurfaceRequest
import camera.CameraController
import java.util.concurrent.Executor
import ly.img.android.pesdk.utils.MixBufferCache
import opengl.GlTexture

class GlCameraTexture @JvmOverloads constructor() : GlTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES),
    SurfaceTexture.OnFrameAvailableListener {

    /**
     * Holds the Surface over the current SurfaceTexture; when the cache drops it, the surface is
     * released and any exception is logged instead of thrown.
     */
    private val surfaceCache = MixBufferCache { surface: Surface ->
        try {
            surface.release()
        } catch (e: Exception) {
            Log.e("GlCameraTexture", "surfaceCache", e)
        }
    }
    private var surfaceTexture: SurfaceTexture? = null
    private var frameListener: FrameListener? = null

    @Synchronized
    fun setFrameListener(frameListener: FrameListener?) {
        this.textureHandle
        this.frameListener = frameListener
    }

    fun bindPreview(newPreview: Preview, camera: CameraController) {
        newPreview.setSurfaceProvider(createSurfaceProvider(camera.mainExecutor, camera))
    }

    /**
     * Creates a Preview.SurfaceProvider that feeds the camera frames into this texture.
     */
    fun createSurfaceProvider(
        executor: Executor?,
        camera: CameraController
    ) = Preview.SurfaceProvider { request ->
        if (surfaceTexture == null) {
            // Runs on the first request, or the first one after onRelease; older requests reuse
            // the existing SurfaceTexture.
            val newSurfaceTexture = SurfaceTexture(textureHandle)
            newSurfaceTexture.setOnFrameAvailableListener(this)
            surfaceTexture = newSurfaceTexture
            // Drops any Surface built over an earlier SurfaceTexture, so the surface getter
            // creates one over this instance.
            surfaceCache.release()
        }

        // A null executor throws here; transformation updates run on it and resize this texture to
        // the request's resolution.
        request.setTransformationInfoListener(executor!!) { transformation ->
            applyTransformation(camera, request, this, transformation)
        }

        // The result callback does nothing, so no cleanup happens here when the camera stops using
        // the surface.
        request.provideSurface(surface, executor) { result -> ignoreSurfaceResult(result) }
    }

    fun getTransformMatrix(gMat4x4: FloatArray?) {
        surfaceTexture?.apply {
            getTransformMatrix(gMat4x4)
        }
    }

    fun updateTexture() {
        surfaceTexture?.apply {
            updateTexImage()
        }
    }

    // Returns the cached surface, creating one for the current surface texture when none is cached.
    private val surface: Surface
        get() {
            val cacheHolder = surfaceCache.check
            cacheHolder.isValid = true
            val cache = cacheHolder.owner
            var cachedSurface = cache.value
            if (cachedSurface == null) {
                if (cachedSurface != null) {
                    cache.onRelease(cachedSurface)
                }
                cachedSurface = Surface(surfaceTexture)
                cacheHolder.owner.value = cachedSurface
            }
            return cachedSurface as Surface
        }

    @Synchronized
    override fun onFrameAvailable(surface: SurfaceTexture) {
        // Synchronized with setFrameListener, so swapping the listener waits until a running
        // onFrame returns.
        frameListener!!.onFrame(this)
    }

    override fun onRelease() {
        super.onRelease()
        // The frame listener is detached before the SurfaceTexture is released, and the field is
        // nulled so the next surface request creates a new one.
        if (surfaceTexture != null) {
            surfaceCache.release()
            surfaceTexture!!.setOnFrameAvailableListener(null)
            surfaceTexture!!.release()
            surfaceTexture = null
        }
    }

    override fun isExternalTexture() = true

    companion object {
        private fun ignoreSurfaceResult(result: SurfaceRequest.Result) {}
        private fun applyTransformation(
            camera: CameraController,
            request: SurfaceRequest,
            glCameraTexture: GlCameraTexture,
            transformation: SurfaceRequest.TransformationInfo
        ) {
            // Passes rotation, then the resolution's height, then its width; a 1920x1080
            // resolution gives (rotation, 1080, 1920).
            camera.previewCallback(
                transformation.rotationDegrees,
                request.resolution.height,
                request.resolution.width
            )
            glCameraTexture.width = request.resolution.width
            glCameraTexture.height = request.resolution.height
            // Before the SurfaceTexture exists only width and height are stored;
            // setDefaultBufferSize makes the camera's buffers match the request's resolution.
            if (glCameraTexture.surfaceTexture != null) {
                glCameraTexture.surfaceTexture!!
                    .setDefaultBufferSize(glCameraTexture.width, glCameraTexture.height)
            }
        }
    }

    interface FrameListener {
        fun onFrame(texture: GlCameraTexture?)
    }
}
