// Stand-in (not project code): the future of the stand-in camera provider, which is ready at once.
package future

import java.util.concurrent.Executor
import provider.ProcessCameraProvider

class CameraProviderFuture(private val provider: ProcessCameraProvider) {
  fun addListener(listener: Runnable, executor: Executor) = executor.execute(listener)

  fun get(): Any = provider
}
