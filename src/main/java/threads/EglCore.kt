/*
 * Sets up an EGL display, an OpenGL ES 2 context and a 1×1 pbuffer surface, all in the
 * constructor. A failed eglInitialize or config choice throws IllegalStateException at that point.
 * makeCurrent binds the surface field and the context to the calling thread, and setWindow
 * replaces that surface with a window surface and binds it at once. The same surface field is used
 * by makeCurrent, swapBuffers and release, so each acts on whichever surface was set last. release
 * unbinds, destroys that surface and the context, then terminates the display.
 */
package threads

import android.opengl.EGL14
import android.opengl.EGLConfig
import android.opengl.EGLContext
import android.opengl.EGLDisplay
import android.opengl.EGLSurface

/**
 * An EGL display, an OpenGL ES 2 context and a small off-screen surface; [makeCurrent] binds them
 * to the calling thread.
 */
class EglCore @JvmOverloads constructor(sharedContext: EGLContext? = EGL14.EGL_NO_CONTEXT) {

    val display: EGLDisplay = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY)
    val context: EGLContext
    private val config: EGLConfig
    var surface: EGLSurface? = EGL14.EGL_NO_SURFACE

    init {
        val version = IntArray(2)
        // eglInitialize writes the major version into index 0 and the minor version into index 1
        // of the same array.
        check(EGL14.eglInitialize(display, version, 0, version, 1)) { "eglInitialize failed" }
        val configs = arrayOfNulls<EGLConfig>(1)
        val count = IntArray(1)
        val attributes = intArrayOf(
            EGL14.EGL_RED_SIZE, 8, EGL14.EGL_GREEN_SIZE, 8, EGL14.EGL_BLUE_SIZE, 8, EGL14.EGL_ALPHA_SIZE, 8,
            EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT, EGL14.EGL_NONE
        )
        // Asks for at most one RGBA 8-8-8-8 config that can render ES 2; a call that succeeds but
        // finds zero matches also counts as a failure.
        check(EGL14.eglChooseConfig(display, attributes, 0, configs, 0, 1, count, 0) && count[0] > 0) { "no EGL config" }
        config = configs[0]!!
        // The new context shares GL objects with sharedContext, while the default EGL_NO_CONTEXT
        // shares nothing.
        context = EGL14.eglCreateContext(display, config, sharedContext, intArrayOf(EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE), 0)
        // The 1×1 pbuffer gives makeCurrent a surface to bind before any window exists.
        surface = EGL14.eglCreatePbufferSurface(display, config, intArrayOf(EGL14.EGL_WIDTH, 1, EGL14.EGL_HEIGHT, 1, EGL14.EGL_NONE), 0)
    }

    /** Creates a window surface on [nativeWindow] (a Surface or SurfaceTexture) and draws there. */
    fun setWindow(nativeWindow: Any) {
        surface = EGL14.eglCreateWindowSurface(display, config, nativeWindow, intArrayOf(EGL14.EGL_NONE), 0)
        makeCurrent()
    }

    fun makeCurrent() {
        check(EGL14.eglMakeCurrent(display, surface, surface, context)) { "eglMakeCurrent failed" }
    }

    fun swapBuffers() = EGL14.eglSwapBuffers(display, surface)

    /** Unbinds the context from the calling thread. */
    fun detach() {
        EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT)
    }

    fun release() {
        detach()
        EGL14.eglDestroySurface(display, surface)
        EGL14.eglDestroyContext(display, context)
        EGL14.eglTerminate(display)
    }
}
