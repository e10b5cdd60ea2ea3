// Stand-in (not project code) for an opened camera lens (see provider.ProcessCameraProvider): its
// frame, sensor rotation and a fixed-focus control whose focus requests complete at once.
package camerax

import android.graphics.Bitmap
import androidx.camera.core.FocusMeteringAction
import java.util.concurrent.Executor

class Camera(val isFront: Boolean, val frame: Bitmap) {
  /** Degrees the sensor image is turned from the display's natural orientation. */
  val sensorRotation = if (isFront) 270 else 90
  val cameraControl = CameraControl()

  class CameraControl {
    fun startFocusAndMetering(action: FocusMeteringAction) = FocusResult()
  }

  class FocusResult {
    fun addListener(listener: Runnable, executor: Executor) = executor.execute(listener)
  }
}
