// Stand-in (not project code) for the camera device and the CameraX provider that opens it. A JVM
// has no camera, and CameraX's use cases do nothing without a camera implementation behind them,
// so this provider binds the stand-in use cases of this folder (camerax.Preview and
// camerax.ImageCapture) to one plain stand-in lens per CameraSelector. The lens "sees" a solid
// colour frame of its sensor size: the preview gets a surface request of that size and rotation,
// and a capture writes that frame as a JPEG.
package provider

import android.content.Context
import android.graphics.Bitmap
import android.util.Size
import androidx.camera.core.CameraSelector
import androidx.lifecycle.LifecycleOwner
import camerax.Camera
import camerax.UseCase
import future.CameraProviderFuture

class ProcessCameraProvider private constructor() {
  private val bound = LinkedHashSet<UseCase>()
  private var camera: Camera? = null

  /** Opens the lens that [selector] names (if another is open, it is closed) and binds [useCases] to it. */
  @Synchronized
  fun bindToLifecycle(lifecycleOwner: LifecycleOwner, selector: CameraSelector, vararg useCases: UseCase): Camera {
    val front = selector == CameraSelector.DEFAULT_FRONT_CAMERA
    val open = camera?.takeIf { it.isFront == front } ?: run {
      unbindAll()
      Camera(front, lensFrame(front))
    }
    camera = open
    for (useCase in useCases) if (bound.add(useCase)) useCase.bind(open)
    return open
  }

  @Synchronized
  fun unbind(vararg useCases: UseCase) {
    for (useCase in useCases) if (bound.remove(useCase)) useCase.unbind()
  }

  @Synchronized
  fun unbindAll() = unbind(*bound.toTypedArray())

  companion object {
    /** The sensor of both stand-in lenses: landscape, mounted a quarter turn from the display. */
    val SENSOR_SIZE = Size(1280, 960)
    private val instance = ProcessCameraProvider()

    @JvmStatic
    fun getInstance(context: Context) = CameraProviderFuture(instance)

    private fun lensFrame(front: Boolean): Bitmap =
      Bitmap.createBitmap(SENSOR_SIZE.width, SENSOR_SIZE.height, Bitmap.Config.ARGB_8888).apply {
        eraseColor(if (front) 0xFFB5651D.toInt() else 0xFF1D6FB5.toInt())
      }
  }
}
