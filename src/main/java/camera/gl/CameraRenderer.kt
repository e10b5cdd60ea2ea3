package camera.gl

import operators.OperationChain
import android.opengl.GLES20
import android.opengl.Matrix
import camerax.Preview
import app.events.StateHandler
import camera.gl2.GlCameraTexture
import camera.CameraController
import camera.CameraPreviewView
import camera.StateListener
import javax.microedition.khronos.egl.EGLConfig
import ly.img.android.pesdk.backend.model.state.CameraSettings
import ly.img.android.pesdk.backend.operator.preview.GlCameraDrawOperation
import ly.img.android.pesdk.backend.operator.preview.GlCameraInputCorrectionOperation
import ly.img.android.pesdk.backend.operator.preview.GlFilterOperation
import ly.img.android.pesdk.utils.MixBufferCache

class CameraRenderer(
  val camera: CameraController,
  private val callback: CameraPreviewView,
  private val stateHandler: StateHandler
) : GlCameraTexture.FrameListener, StateListener {

  /**
   * Written by onFrameAvailable and cleared in drawFrame and onSurfaceCreated, which can run on
   * different threads, so every thread must see the current value.
   */
  @Volatile
  private var textureDirty: Boolean = false
  private var preview: Preview? = null

  /**
   * Set from the queueing of [release] until it runs: the camera texture goes with the render thread
   * that made it, so a preview attached meanwhile is not bound to it, and a frame asked for meanwhile
   * (maybe on the next render thread) is drawn after the release, with a new texture.
   */
  private var releaseQueued = false
  private var frameAfterRelease = false

  private val rotationMatrix = FloatArray(16)
  private val viewMatrix = FloatArray(16)
  private val textureMatrix = FloatArray(16)
  private val mvpMatrix = FloatArray(16)
  private val projectionMatrix = FloatArray(16)

  private var aspectRatio = 1f
  private var scale = Float.MIN_VALUE

  private val clearColor = stateHandler.getStateModel(CameraSettings::class.java)
      .backgroundColor
  private val cameraHolder = MixBufferCache<GlCameraTexture> {
    it.releaseGlContext()
  }
  private val filterHolder = MixBufferCache<OperationChain> {
    it.release()
  }

  @Synchronized
  override fun onFrame(texture: GlCameraTexture?) {
    // The flag is set before the listener is notified, so the draw that follows picks up the new
    // image.
    textureDirty = true
    frameListener!!.onFrameReady()
  }

  override fun onStateChanged(
    rotation: Int,
    width: Int,
    height: Int
  ) {
    // Example: rotation 90 gives 0, and rotation 0 gives 270. The result is applied as a negative
    // angle about the z axis.
    val degree = ((rotation + 270) % 360)

    // This also resets the texture and view matrices, not only the rotation.
    resetMatrices()
    Matrix.setIdentityM(rotationMatrix, 0)

    Matrix.rotateM(rotationMatrix, 0, -degree.toFloat(), 0f, 0f, 1f)

    // Float division keeps the fraction, so 1080 by 1920 gives 0.5625. A height of 0 gives
    // infinity or NaN.
    aspectRatio = (width / height.toFloat())
  }

  @Synchronized
  fun attachPreview(
    preview: Preview,
    flag: Boolean
  ) {
    this.preview = preview
    // This binds only when a camera texture already exists and stays. Otherwise drawFrame binds the
    // preview when it creates the texture.
    cameraHolder.value.takeIf { it != null && !releaseQueued }
        ?.apply {
          bindPreview(preview, camera)
        }
  }

  @Synchronized
  fun drawFrame() {
    try {
      if (releaseQueued) {
        frameAfterRelease = true
        return
      }
      val cameraTextureHolder = cameraHolder.check
      cameraTextureHolder.isValid = true

      // Create the camera texture on first use
      var cameraTexture = cameraTextureHolder.owner.value
      if (cameraTexture == null) {
        cameraTexture = GlCameraTexture().apply {
          setFilterAndWrap(
              GLES20.GL_LINEAR,
              GLES20.GL_CLAMP_TO_EDGE
          )
          setFrameListener(this@CameraRenderer)
          preview?.let { attached ->
            camera.runOnProvider {
              // The preview attached by then: a camera switch may have replaced this one meanwhile.
              bindPreview(
                preview ?: attached,
                camera
              )
            }
          }
        }
        cameraTextureHolder.owner.value = cameraTexture
      }

      cameraTexture.setFilterAndWrap(
          GLES20.GL_LINEAR,
          GLES20.GL_CLAMP_TO_EDGE
      )

      // The texture is updated only after a new frame has arrived. The transform matrix is read
      // after the update because it can change with each frame.
      if (textureDirty) {
        cameraTexture.updateTexture()
        cameraTexture.getTransformMatrix(textureMatrix)
        textureDirty = false
      }
      GLES20.glClearColor(
          clearColor.get(0),
          clearColor.get(1),
          clearColor.get(2),
          clearColor.get(3)
      )
      Matrix.multiplyMM(
          mvpMatrix,
          0,
          viewMatrix,
          0,
          rotationMatrix,
          0
      )
      Matrix.multiplyMM(
          mvpMatrix,
          0,
          projectionMatrix,
          0,
          mvpMatrix,
          0
      )

      val width = callback.width
      val height = callback.height

      // The operation chain is kept only while the view size is unchanged
      val operationObject = filterHolder.check
      // The cached chain was built for one width and height, so it is reused only while both match
      // the view.
      operationObject.isValid =
        (((filterHolder.value?.getWidth() == width) &&
            (filterHolder.value?.getHeight() == height)))

      var operationChain = operationObject.owner.value
      if (operationChain == null || !operationObject.isValid) {
        // The old chain is released before a new one replaces it.
        operationChain?.let { operationObject.owner.onRelease(it) }
        operationChain = OperationChain(
            stateHandler,
            width,
            height
        ).apply {
          // Operations run in this order: input correction, then filter, then draw.
          setOperations(
              GlCameraInputCorrectionOperation::class.java,
              GlFilterOperation::class.java,
              GlCameraDrawOperation::class.java
          )
        }
        operationObject.owner.value = operationChain
      }
      operationChain.render(cameraTexture, true)
    } finally {
      frameListener?.onFrameDrawn()
    }
  }

  fun onSurfaceCreated(config: EGLConfig) {
    GLES20.glClearColor(
        clearColor.get(0),
        clearColor.get(1),
        clearColor.get(2),
        clearColor.get(3)
    )
    // Synchronized because onFrameAvailable sets the same flag under this lock.
    synchronized(this) { textureDirty = false }
  }

  private val frameListener: FrameListener? = callback

  /** Queues [release] with [queue] (on the render thread whose GL context made the texture). */
  fun queueRelease(queue: (() -> Unit) -> Unit) {
    synchronized(this) { releaseQueued = true }
    queue { if (release()) callback.postRefresh() }
  }

  @Synchronized
  private fun release(): Boolean {
    cameraHolder.release()
    filterHolder.release()
    camera.removeListener(this)
    camera.addListener(this)
    releaseQueued = false
    return frameAfterRelease.also { frameAfterRelease = false }
  }

  fun resetMatrices() {
    Matrix.setIdentityM(textureMatrix, 0)
    Matrix.setIdentityM(rotationMatrix, 0)

    // The two steps together map (x, y) to (x, -y): the scale mirrors x, then the 180° rotation
    // negates both axes.
    Matrix.rotateM(rotationMatrix, 0, 180f, 0f, 0f, 1f)
    Matrix.scaleM(rotationMatrix, 0, -1f, 1f, 1f)

    // The eye sits at z = 5 looking at the origin, with y pointing up.
    Matrix.setLookAtM(
        viewMatrix, 0,
        0f, 0f, 5f,
        0f, 0f, 0f,
        0f, 1f, 0f
    )
  }

  interface FrameListener {
    fun onFrameReady()

    fun onFrameDrawn()
  }
}
