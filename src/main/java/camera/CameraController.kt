/*
 * Wraps a single shared camera provider so a preview can be bound through bindUseCases and a
 * one-shot still capture through attach, with all binding work run on the main executor once the
 * provider future completes. Both paths call unbindAll first, so a capture replaces the preview
 * binding and a new preview binding replaces a capture. The Camera kept from the preview binding
 * is what focusOn drives. Frame geometry arrives through previewCallback and is fanned out to
 * weakly held state listeners under a fair lock, while flash changes are pushed to the ready
 * listener.
 */
package camera

import android.content.Context
import android.util.Log
import androidx.camera.core.CameraSelector
import androidx.camera.core.FocusMeteringAction
import androidx.camera.core.ImageCaptureException
import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleOwner
import camera.settings.CameraFacing
import camera.settings.FlashMode
import camerax.Camera
import camerax.ImageCapture
import camerax.Preview
import future.CameraProviderFuture
import java.util.WeakHashMap
import java.util.concurrent.Executor
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock
import ly.img.android.acs.CameraView
import ly.img.android.pesdk.utils.MixBufferCache
import provider.ProcessCameraProvider
import storage.UriAccess

class CameraController private constructor(
  context: Context
) {
  private var readyListener: CameraReadyListener? = null
  /**
   * Non-null only while a capture is pending: attach refuses new callbacks until finishCapture or
   * a missing output URI clears it.
   */
  private var viewListener: CameraView.ResultCallback? = null
  /**
   * Set only by a successful bindUseCases; a failed binding leaves the previous value in place.
   */
  private var cameraControl: Camera? = null
  val mainExecutor: Executor
  private val cameraProviderFuture: CameraProviderFuture
  /**
   * Used as a weak set: keys drop out once a listener is no longer strongly referenced elsewhere,
   * so forgetting removeListener does not keep it alive.
   */
  private val listeners = WeakHashMap<StateListener, Void?>()
  private val lock = ReentrantLock(true)
  private var previewHolder = MixBufferCache<Preview> { }

  @get:Synchronized
  var previewSize: ImageSize = ImageSize(1024, 1024)

  @get:Synchronized
  var flashMode: FlashMode = FlashMode.OFF
    set(value) {
      // Assigning through the property, including from setFlashMode, always reports the change to
      // the ready listener.
      field = value
      notifyReady()
    }

  private var cameraFacing: CameraFacing = CameraFacing.BACK

  var orientation: Int = 0

  /**
   * Updates the fields in place without taking lock; only the listener loop is guarded.
   */
  val previewCallback: (Int, Int, Int) -> Unit = { frameOrientation, width, height ->
    orientation = frameOrientation
    previewSize.width = width
    previewSize.height = height
    lock.withLock {
      for ((listener, _) in listeners) {
        listener.onStateChanged(frameOrientation, width, height)
      }
    }
  }

  init {
    cameraProviderFuture = ProcessCameraProvider.getInstance(context)
    mainExecutor = ContextCompat.getMainExecutor(context)
  }

  /**
   * Blocks on the future, so it is only read inside runOnProvider callbacks, where the future has
   * already completed.
   */
  private val cameraProvider: ProcessCameraProvider
    get() = cameraProviderFuture.get() as ProcessCameraProvider

  inner class ImageSize(var width: Int, var height: Int) {
    override fun equals(other: Any?): Boolean {
      return other is ImageSize && width == other.width && height == other.height
    }

    override fun hashCode(): Int {
      // For the default 1024 by 1024 size: 1024 * 32713 + 1024 = 33499136.
      return width * 32713 + height
    }
  }

  fun setReadyListener(listener: CameraReadyListener?) {
    readyListener = listener
  }

  private var focusListener: FocusListener? = null
  val isFrontCamera: Boolean
    get() = cameraFacing == CameraFacing.FRONT

  /**
   * Builds a capture use case for the current facing, binds it, and takes one picture into the URI
   * supplied by viewListener.
   */
  @Synchronized
  private fun bindToLifecycle(lifecycleOwner: LifecycleOwner) {
    runOnProvider {
      val selector: CameraSelector = when (cameraFacing) {
        CameraFacing.BACK -> CameraSelector.DEFAULT_BACK_CAMERA
        CameraFacing.FRONT -> CameraSelector.DEFAULT_FRONT_CAMERA
        else -> CameraSelector.DEFAULT_FRONT_CAMERA
      }

      val imageCapture = ImageCapture.Builder()
        .setCameraSelector(selector)
        .build()

      // Removes any preview bound by bindUseCases, so the capture runs alone.
      cameraProvider.unbindAll()
      cameraProvider.bindToLifecycle(lifecycleOwner, selector, imageCapture)

      // The flash mode is translated to the capture use case's integer constants after binding,
      // using the value current when the provider callback runs.
      imageCapture.flashMode = when (flashMode) {
        FlashMode.ON -> 1
        FlashMode.OFF -> 2
        FlashMode.AUTO -> 0
      }

      viewListener?.let {
        it.requestOutputUri()?.let { uri ->
          val outputFileOptions = ImageCapture.OutputFileOptions.Builder(
            UriAccess.openOutputStream(uri)!!
          ).build()

          imageCapture.takePicture(outputFileOptions, mainExecutor, object : ImageCapture.OnImageSavedCallback {
            override fun onImageSaved(outputFileResults: ImageCapture.OutputFileResults) {
              viewListener?.onPictureTaken(uri)
              finishCapture()
            }

            override fun onError(exception: ImageCaptureException) {
              viewListener?.onError(exception)
              finishCapture()
            }

            // Unbinding and clearing viewListener on both success and error lets the next attach
            // call go through.
            private fun finishCapture() {
              cameraProvider.unbind(imageCapture)
              viewListener = null
            }
          })
        } ?: run { viewListener = null }
      }
    }
  }


  fun bindUseCases(
    lifecycleOwner: LifecycleOwner,
    preview: Preview,
    cameraSelector: CameraSelector
  ) {
    // Only the two default selectors are recognised; any other selector is recorded as BACK.
    cameraFacing = when (cameraSelector) {
      CameraSelector.DEFAULT_BACK_CAMERA -> CameraFacing.BACK
      CameraSelector.DEFAULT_FRONT_CAMERA -> CameraFacing.FRONT
      else -> CameraFacing.BACK
    }

    runOnProvider { cameraProvider ->
      try {
        cameraProvider.unbindAll()
        cameraControl = cameraProvider
          .bindToLifecycle(
            lifecycleOwner,
            cameraSelector,
            preview
          )
      } catch (e: Exception) {
        Log.e(
          "Acme Camera",
          "Use case binding failed",
          e
        )
      }
    }
  }

  fun notifyReady() = readyListener?.onCameraReady(this)

  fun attach(
    lifecycleOwner: LifecycleOwner,
    callback: CameraView.ResultCallback?
  ) {
    // A second attach while a capture is pending is dropped, and its callback is never called.
    if (viewListener != null) return
    viewListener = callback
    bindToLifecycle(lifecycleOwner)
  }

  fun addListener(listener: StateListener) {
    lock.withLock {
      listeners[listener] = null
    }
  }

  fun removeListener(listener: StateListener) {
    lock.withLock {
      listeners.remove(listener)
    }
  }

  /**
   * The runnable runs on the main thread once the provider future has completed.
   */
  fun runOnProvider(runnable: (ProcessCameraProvider) -> Unit) {
    cameraProviderFuture.addListener(
      { runnable.invoke(cameraProvider) },
      mainExecutor
    )
  }

  fun setFocusListener(listener: FocusListener?) {
    focusListener = listener
  }

  interface FocusListener {
    fun onFocusChanged(
      success: Boolean,
      camera: CameraController
    )
  }

  @Synchronized
  fun setFlashMode(mode: FlashMode): FlashMode {
    flashMode = mode
    return flashMode
  }

  @Synchronized
  fun focusOn(focus: FocusMeteringAction) {
    // Does nothing until a preview has been bound; when the focus future completes, the listener
    // is called on the main executor with true.
    cameraControl?.cameraControl?.startFocusAndMetering(focus)?.addListener(
      {
        focusListener?.onFocusChanged(
          true,
          this
        )
      },
      mainExecutor
    )
  }

  interface CameraReadyListener {
    fun onCameraReady(controller: CameraController)
  }

  companion object {
    private var cacheHolder = MixBufferCache<CameraController>()

    // Reuses the cached controller, creating it on first use
    @JvmStatic
    @Synchronized
    fun getInstance(context: Context): CameraController {
      // A controller is created only when the cached owner holds none; otherwise the same instance
      // is returned regardless of context.
      val state = cacheHolder.check
      state.isValid = true
      val reference = state.owner
      var instance = reference.value
      if (instance == null) {
        if (instance != null) {
          reference.onRelease(instance)
        }
        instance = CameraController(context)
        state.owner.value = instance
      }
      return instance
    }
  }

}
