package render

import android.graphics.SurfaceTexture
import android.opengl.EGL14
import android.opengl.EGLSurface
import android.opengl.GLES20
import android.view.TextureView
import java.lang.ref.WeakReference
import threads.RenderThread

/**
 * The frames of one GL texture view on the shared render thread: [prepare] makes the view's own
 * window surface current (the thread's offscreen surface while the view has none yet), [swap] shows
 * the frame and [release] drops the surface.
 */
class RenderLoop {
    private var view: WeakReference<TextureView>? = null
    private var surfaceTexture: SurfaceTexture? = null
    private var windowSurface: EGLSurface? = null

    fun setView(view: TextureView?) {
        this.view = view?.let { WeakReference(it) }
    }

    /** Runs on the render thread; false without a GL context. */
    fun prepare(): Boolean {
        val core = RenderThread.current?.eglCore ?: return false
        val texture = view?.get()?.surfaceTexture
        if (texture != null && texture !== surfaceTexture) {
            core.setWindow(texture)
            surfaceTexture = texture
            windowSurface = core.surface
        } else if (windowSurface != null) {
            core.surface = windowSurface
            core.makeCurrent()
        }
        return true
    }

    fun swap() {
        val core = RenderThread.current?.eglCore ?: return
        if (windowSurface != null && core.surface === windowSurface) core.swapBuffers()
    }

    fun finish() {
        GLES20.glFinish()
    }

    fun release() {
        val core = RenderThread.current?.eglCore ?: return
        windowSurface?.let {
            if (core.surface === it) core.detach().also { core.surface = EGL14.EGL_NO_SURFACE }
            EGL14.eglDestroySurface(core.display, it)
        }
        windowSurface = null
        surfaceTexture = null
    }
}
