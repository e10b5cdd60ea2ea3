/*
 * Listens to its own surface holder: creating the surface clears the destroyed flag and calls
 * refresh(true), destroying it sets the flag, and onFrameReady calls refresh(false), then
 * invalidates the show state's UI when willDrawUi is true.
 */
package ui.state

import android.content.Context
import android.util.AttributeSet
import android.view.SurfaceHolder
import render.SurfaceViewBase

abstract class UiSurfaceView @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet? = null,
  defStyleAttr: Int = 0
) : SurfaceViewBase(context, attrs, defStyleAttr), SurfaceHolder.Callback {

  var willDrawUi = true

  private val destroyed = java.util.concurrent.atomic.AtomicBoolean(false)
  fun updateShowState() {
    showState.invalidateUi()
  }

  init {
    uiDensity = resources.displayMetrics.density
    setWillNotDraw(false)
    // Without this registration, surfaceCreated and surfaceDestroyed would never run for this
    // view.
    holder.addCallback(this)
  }

  fun onFrameReady() {
    super.refresh(false)
    if (willDrawUi) {
      updateShowState()
    }
  }

  override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {}

  override fun surfaceCreated(holder: SurfaceHolder) {
    destroyed.set(false)
    refresh(true)
  }

  override fun surfaceDestroyed(holder: SurfaceHolder) {
    destroyed.set(true)
  }
}
