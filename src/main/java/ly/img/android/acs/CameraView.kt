/*
 * Hosts one camera preview, which must be a View that also implements Pausable, and passes pause
 * and resume calls on to it. setPreview removes any current preview, stores the new one at once
 * and posts attachPreview. attachPreview then adds the preview behind the other children and
 * shifts it vertically between the views named by the topViewId and bottomViewId attributes.
 * AssetConfig is held only between onAttach and onDetach.
 */
package ly.img.android.acs

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.net.Uri
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import camera.CameraController
import app.events.StateHandler
import app.license.AppContextProvider
import geometry.PooledRect
import ly.img.android.pesdk.backend.model.state.AssetConfig
import res.R
import ui.state.StateRelativeLayout

class CameraView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : StateRelativeLayout(context, attrs, defStyleAttr) {
  interface Pausable {
    fun pause()

    fun resume()
  }

  interface ResultCallback {
    fun requestOutputUri(): Uri?

    fun onPictureTaken(uri: Uri?)

    fun onError(e: Exception?)
  }

  private var preview: Pausable? = null
  private var previewView: View? = null
  private var assetConfig: AssetConfig? = null
  private val topViewId: Int
  private val bottomViewId: Int

  init {
    val a = context.theme.obtainStyledAttributes(
      attrs,
      R.styleable.CameraView, defStyleAttr, 0)
    // Both ids default to -1 when the attribute is missing. The lookups in attachPreview then find
    // no view, and a missing view counts as zero height.
    topViewId = a.getResourceId(R.styleable.CameraView_topViewId, -1)
    bottomViewId = a.getResourceId(R.styleable.CameraView_bottomViewId, -1)
    a.recycle()
    // ViewGroups skip their own drawing by default, and this turns it back on.
    setWillNotDraw(false)
  }

  override fun onAttach(stateHandler: StateHandler) {
    super.onAttach(stateHandler)
    assetConfig = stateHandler.getStateModel(AssetConfig::class.java)
  }

  override fun onDetach(stateHandler: StateHandler) {
    super.onDetach(stateHandler)
    assetConfig = null
  }

  fun pause() {
    pausePreview(true)
  }

  override fun dispatchDraw(canvas: Canvas) {
    super.dispatchDraw(canvas)
  }

  fun resume() {
    preview?.resume()
  }

  fun removePreview() {
    preview?.let {
      if (it is View) {
        removeView(it)
      }
    }
    // The reference is cleared even when the preview was not a View, so later pause and resume
    // calls do nothing.
    preview = null
  }

  @Synchronized
  private fun pausePreview(pause: Boolean) {
    preview?.pause()
  }

  fun <T: Pausable> setPreview(newPreview: T) {
    if (newPreview !is View) throw IllegalArgumentException("Preview must be a View")
    removePreview()
    // Attaching is posted to the view's message queue, so it runs later. The preview field is set
    // right away, so pause and resume reach the new preview before it is added.
    post { attachPreview(this, newPreview as View) }
    preview = newPreview
  }

  companion object {
    private val fillPaint = Paint().apply {
      color = 0xcc000000.toInt()
      style = Paint.Style.FILL
      isAntiAlias = true
    }
    private val strokePaint = Paint().apply {
      color = Color.WHITE
      style = Paint.Style.STROKE
      strokeWidth = 2f * AppContextProvider.resources.displayMetrics.density
      isAntiAlias = true
    }

    fun attachPreview(rootView: CameraView, newPreview: View) {
      val pvSize = CameraController.getInstance(rootView.context).previewSize
      val centerRect = PooledRect.generateCenteredRect(
        pvSize.height.toDouble(),
        pvSize.width.toDouble(),
        rootView.width.toDouble(),
        rootView.height.toDouble()
      )
      rootView.previewView = newPreview
      rootView.addView(newPreview, 0, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
      val view = rootView.rootView
      val topView = view.findViewById<View>(rootView.topViewId)
      val bottomView = view.findViewById<View>(rootView.bottomViewId)
      // Shift the preview so it is centered between the top and bottom views, if they exist
      val toCenter = ((topView?.height ?: 0) - (bottomView?.height ?: 0)) / 2f
      // The shift is used only if the centered rect's shifted top stays at or below the layout's
      // top edge. A top of -50 with a shift of 30 gives -20, so it is skipped.
      if (centerRect.top + toCenter >= 0) rootView.previewView!!.translationY = toCenter
      // This returns the rect to its pool, so it must not be used after this line.
      centerRect.recycle()
    }
  }
}
