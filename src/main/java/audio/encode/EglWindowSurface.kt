/*
 * Wraps the codec input Surface that the encoders pass in with an EGL window surface, so that GL
 * rendering lands in it. The constructor initializes the default display, picks one RGBA8888,
 * ES2-renderable, recordable config and creates the window surface, which EglCore then uses for
 * makeCurrent and detach. Each frame is stamped with setPresentationTime and submitted with
 * swapBuffers. release tears down the EGL objects and the Surface.
 */
package audio.encode

import gl.EglCore
import android.opengl.EGL14
import android.opengl.EGLConfig
import android.opengl.EGLContext
import android.opengl.EGLDisplay
import android.opengl.EGLExt
import android.opengl.EGLSurface
import android.opengl.GLES20
import android.view.Surface

class EglWindowSurface(private var surface: Surface) {
  private var display: EGLDisplay = EGL14.EGL_NO_DISPLAY
  private var context: EGLContext = EGL14.EGL_NO_CONTEXT
  private var eglSurface: EGLSurface = EGL14.EGL_NO_SURFACE

  private var eglCore: EglCore

  init {
    display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY)
    if (display == EGL14.EGL_NO_DISPLAY) {
      throw RuntimeException("unable to get EGL14 display")
    }

    // major and minor version are written into the same array
    val version = IntArray(2)
    ensure(EGL14.eglInitialize(display, version, 0, version, 1), "unable to initialize EGL14")

    // The recordable attribute asks for a config whose output a video encoder's input surface can
    // consume.
    val attribList = intArrayOf(
      EGL14.EGL_RED_SIZE, 8,
      EGL14.EGL_GREEN_SIZE, 8,
      EGL14.EGL_BLUE_SIZE, 8,
      EGL14.EGL_ALPHA_SIZE, 8,
      EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
      EGL_RECORDABLE_ANDROID, 1,
      EGL14.EGL_NONE
    )

    val configs = arrayOfNulls<EGLConfig>(1)
    val numConfigs = IntArray(1)
    // Only one config is requested, since configs has room for one, and the first match is used.
    if (!EGL14.eglChooseConfig(display, attribList, 0, configs, 0, configs.size, numConfigs, 0)) {
      throw RuntimeException("unable to find RGB888+recordable ES2 EGL config")
    }
    val config = configs[0]

    checkEglError("eglCreateContext RGB888+recordable ES2")
    // No context is created here; the context already bound on the calling thread is recorded.
    context = EGL14.eglGetCurrentContext()

    val surfaceAttrs = intArrayOf(EGL14.EGL_NONE)
    eglSurface = EGL14.eglCreateWindowSurface(display, config, surface, surfaceAttrs, 0) ?: throw RuntimeException("surface was null")

    eglCore = EglCore(display, eglSurface)
  }

  /**
   * eglGetError returns and clears the thread's last error, so this reports only the most recent
   * EGL failure and throws with its hex code.
   */
  fun checkEglError(msg: String) {
    var error: Int
    if (EGL14.eglGetError().also { error = it } != EGL14.EGL_SUCCESS) {
      throw RuntimeException("$msg: EGL error: 0x" + Integer.toHexString(error))
    }
  }

  fun makeCurrent() {
    eglCore.makeCurrent()
  }

  /**
   * glFinish waits for queued GL work before EglCore detaches. A swap interval of 0 keeps swaps
   * from waiting on vsync.
   */
  fun presentFrame() {
    GLES20.glFinish()
    eglCore.detach()
    EGL14.eglSwapInterval(display, 0)
  }
  fun release() {
    // Because display is reset to EGL_NO_DISPLAY below, a second release skips the EGL calls; the
    // Surface is still released each time.
    if (display != EGL14.EGL_NO_DISPLAY) {
      EGL14.eglDestroySurface(display, eglSurface)
      EGL14.eglTerminate(display)
    }

    surface.release()

    display = EGL14.EGL_NO_DISPLAY
    context = EGL14.EGL_NO_CONTEXT
    eglSurface = EGL14.EGL_NO_SURFACE
  }

  /**
   * nsecs is in nanoseconds, the unit eglPresentationTimeANDROID expects; any EGL error throws
   * through checkEglError.
   */
  fun setPresentationTime(nsecs: Long) {
    EGLExt.eglPresentationTimeANDROID(display, eglSurface, nsecs)
    checkEglError("eglPresentationTimeANDROID")
  }

  fun swapBuffers(): Boolean {
    // glFinish completes all drawing before the buffer is queued to the consumer. Any EGL error
    // throws, so the raw swap result is returned only when no error was recorded.
    GLES20.glFinish()
    val result = EGL14.eglSwapBuffers(display, eglSurface)
    checkEglError("eglSwapBuffers")
    return result
  }

  fun ensure(condition: Boolean, message: String) {
    if (!condition) {
      throw RuntimeException(message)
    }
  }

  companion object {
    const val EGL_RECORDABLE_ANDROID = 0x3142
  }
}
