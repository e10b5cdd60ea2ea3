package camera

import android.content.Context
import android.util.AttributeSet
import android.view.SurfaceHolder
import app.events.StateHandler
import camerax.Preview
import camera.gl.CameraRenderer
import ly.img.android.acs.CameraView
import ly.img.android.pesdk.backend.model.state.CameraState
import ui.state.UiSurfaceView

class CameraPreviewView: UiSurfaceView, CameraView.Pausable, CameraRenderer.FrameListener {

  private var width = 0
  private var height = 0
  val cameraRenderer: CameraRenderer
    get() = renderer
  private var mirrored = true

  override fun resume() {
    // Drawn on the render thread, where pause released the camera texture that this frame makes again.
    queueEvent { renderer.drawFrame() }
  }

  override fun pause() {
    // Release is queued through queueEvent instead of called directly.
    renderer.queueRelease(::queueEvent)
  }

  // Detached, the view's render thread ends and its GL context with it: the camera texture is released
  // before that, so the next frame drawn makes a new one and binds the preview to it.
  override fun onDetachedFromUI(stateHandler: StateHandler) = pause()

  constructor(context: Context, attrs: AttributeSet? = null) : super(context, attrs)

  fun setPreview(preview: Preview) {
    // Reuses the last mirror flag, which starts as true.
    bindPreview(preview, this.mirrored)
  }

  @Synchronized
  fun bindPreview(preview: Preview, mirrored: Boolean) {
    this.mirrored = mirrored
    renderer.attachPreview(preview, mirrored)
    // Once the preview is attached, the camera state is signalled.
    stateHandler[CameraState::class].previewStarted()
  }

  override fun onFrameDrawn() {
    willDrawUi = false
  }

  var cameraController = CameraController.getInstance(context)
  /**
   * Must stay declared after cameraController, because property initializers run in declaration
   * order.
   */
  private val renderer = CameraRenderer(cameraController, this, stateHandler)

  override fun setupRoxOperator(): Boolean {
    return true
  }

  override fun setupGlState() = renderer.drawFrame()

  override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
    // The size is stored before the super call.
    width = w
    height = h

    super.onSizeChanged(w, h, oldw, oldh)
  }

  override fun surfaceCreated(holder: SurfaceHolder) {
    super.surfaceCreated(holder)
  }


}
