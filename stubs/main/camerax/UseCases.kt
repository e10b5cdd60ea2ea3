// Stand-in (not project code) for the CameraX use cases the camera code binds: the preview, which
// asks its surface provider for a surface of the lens's sensor size and draws the lens's frame into
// the surface it is given, and the still capture, which writes the lens's frame as a JPEG (see
// provider.ProcessCameraProvider).
package camerax

import android.graphics.Bitmap
import android.util.Size
import android.view.Surface
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageCaptureException
import androidx.core.util.Consumer
import java.io.IOException
import java.io.OutputStream
import java.util.concurrent.Executor

abstract class UseCase {
  protected var camera: Camera? = null
    private set

  fun bind(camera: Camera) {
    this.camera = camera
    onBound(camera)
  }

  fun unbind() {
    camera = null
  }

  protected open fun onBound(camera: Camera) {}
}

class Preview private constructor(val targetAspectRatio: Int) : UseCase() {
  private var surfaceProvider: SurfaceProvider? = null

  fun interface SurfaceProvider {
    fun onSurfaceRequested(request: SurfaceRequest)
  }

  class Builder {
    private var aspectRatio = 0
    fun setTargetAspectRatio(aspectRatio: Int) = apply { this.aspectRatio = aspectRatio }
    fun build() = Preview(aspectRatio)
  }

  fun setSurfaceProvider(provider: SurfaceProvider?) {
    surfaceProvider = provider
    camera?.let { onBound(it) }
  }

  override fun onBound(camera: Camera) {
    surfaceProvider?.onSurfaceRequested(SurfaceRequest(Size(camera.frame.width, camera.frame.height), camera.sensorRotation, camera.frame))
  }
}

class SurfaceRequest(val resolution: Size, private val rotationDegrees: Int, private val frame: Bitmap) {
  var surface: Surface? = null
    private set

  class TransformationInfo(val rotationDegrees: Int)

  fun interface TransformationInfoListener {
    fun onTransformationInfoUpdate(info: TransformationInfo)
  }

  class Result(val resultCode: Int)

  fun setTransformationInfoListener(executor: Executor, listener: TransformationInfoListener) =
    executor.execute { listener.onTransformationInfoUpdate(TransformationInfo(rotationDegrees)) }

  /** Takes [surface] and posts the lens's frame into it once, when it can take drawn frames. */
  fun provideSurface(surface: Surface, executor: Executor, resultListener: Consumer<Result>) {
    this.surface = surface
    if (!surface.isValid) return
    val canvas = surface.lockCanvas(null)
    canvas.drawBitmap(frame, 0f, 0f, null)
    surface.unlockCanvasAndPost(canvas)
  }
}

class ImageCapture private constructor(val cameraSelector: CameraSelector?) : UseCase() {
  /** AUTO 0, ON 1, OFF 2. */
  var flashMode = 2

  class Builder {
    private var selector: CameraSelector? = null
    fun setCameraSelector(selector: CameraSelector) = apply { this.selector = selector }
    fun build() = ImageCapture(selector)
  }

  class OutputFileOptions(val outputStream: OutputStream) {
    class Builder(private val outputStream: OutputStream) {
      fun build() = OutputFileOptions(outputStream)
    }
  }

  class OutputFileResults

  interface OnImageSavedCallback {
    fun onImageSaved(outputFileResults: OutputFileResults)
    fun onError(exception: ImageCaptureException)
  }

  /** Writes the bound lens's frame into the options' stream as a JPEG and tells [callback] on [executor]. */
  fun takePicture(options: OutputFileOptions, executor: Executor, callback: OnImageSavedCallback) {
    val frame = camera?.frame
    val error = if (frame == null) {
      ImageCaptureException(ERROR_CAMERA_CLOSED, "The capture is not bound to a camera", null)
    } else try {
      options.outputStream.use { frame.compress(Bitmap.CompressFormat.JPEG, 95, it) }
      null
    } catch (e: IOException) {
      ImageCaptureException(ERROR_FILE_IO, "The picture could not be written", e)
    }
    executor.execute { if (error == null) callback.onImageSaved(OutputFileResults()) else callback.onError(error) }
  }

  companion object {
    const val ERROR_FILE_IO = 1
    const val ERROR_CAMERA_CLOSED = 3
  }
}
