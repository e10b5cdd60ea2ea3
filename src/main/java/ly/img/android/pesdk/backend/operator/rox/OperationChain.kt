/*
 * Keeps one lazily created RoxOperation per class and links those instances into two chains, one
 * through nextOperation and one through nextExportOperation, so both chains can share the same
 * stage objects. setOperations and setExportOperations rebuild a chain from a list of classes.
 * render starts from the head of the chosen chain. Stages report changes through onOperationDirty,
 * which is forwarded to the listener, and onRelease frees each stage's GL state and unregisters
 * it.
 */
package ly.img.android.pesdk.backend.operator.rox

import app.events.StateHandler
import gl.BackgroundExecutor
import threads.RenderThread
import java.util.LinkedHashMap

class OperationChain(
  val stateHandler: StateHandler,
  val headlessRendered: Boolean
) : BackgroundExecutor(), RoxOperation.OperationCallback {

  /**
   * Insertion-ordered store of stage instances keyed by their class; getOperation is the only
   * place that fills it.
   */
  private val operationsByClass = LinkedHashMap<Class<*>, RoxOperation>()
  private var firstOperation: RoxOperation? = null
  private var firstExportOperation: RoxOperation? = null

  private fun releaseOperations(chain: OperationChain) {
    chain.operationsByClass.values.forEach { it.releaseGlContext() }
  }

  var listener: ChangeListener? = null

  override fun onOperationDirty(operation: RoxOperation) {
    listener?.onChanged()
  }

  fun addOperation(operation: RoxOperation, isExport: Boolean) {
    // The added operation ends the chain, so a link left from an earlier chain is cleared.
    if (isExport) {
      operation.nextExportOperation = null
      // Appending keeps the head: with chain A and new stage B, A.lastAtExport() is A, its setter
      // links A to B and B back to A, and run returns the unchanged head A.
      firstExportOperation = when (val fo = firstExportOperation) {
        null -> operation
        else -> fo.lastAtExport().also { it.nextExportOperation = operation }.run { firstExportOperation }
      }
    } else {
      operation.nextOperation = null
      firstOperation = when (val fo = firstOperation) {
        null -> operation
        else -> fo.last().also { it.nextOperation = operation }.run { firstOperation }
      }
    }
  }


  @Suppress("UNCHECKED_CAST")
  fun <T : RoxOperation> getOperation(operationClass: Class<T>): T {
    // A class already present returns its stored instance. Otherwise a new one is created
    // reflectively, which needs a no-argument constructor, then bound to this chain's state
    // handler, callback and headless flag, and registered before it is stored.
    return (operationsByClass[operationClass]
        ?: operationClass.newInstance().also { ope ->
          ope.bindStateHandler(stateHandler)
          ope.setCallback(this)
          ope.isHeadlessRendered = headlessRendered
          stateHandler.register(ope)

          operationsByClass[operationClass] = ope
        }) as T
  }

  fun setExportOperations(vararg operations: Class<out RoxOperation>) {
    applyOperations(operations, true)
  }

  fun setOperations(vararg operations: Class<out RoxOperation>) {
    applyOperations(operations, false)
  }

  /**
   * Only the head is reset, and the listed stages are then appended one by one, so the list order
   * becomes the chain order.
   */
  fun applyOperations(operations: Array<out Class<out RoxOperation>>, isExport: Boolean) {
    if (isExport) {
      firstExportOperation = null
    } else {
      firstOperation = null
    }

    for (operationClassName in operations) {
      val operation = getOperation(operationClassName)
      addOperation(operation, isExport)
    }
  }

  override fun onRebound() {
    super.onRebound()
    for ((_, operation) in operationsByClass)
      stateHandler.register(operation)
  }

  override fun onRelease() {
    // GL resources have to be released on the render thread
    if (Thread.currentThread() is RenderThread) {
      // On the render thread the GL contexts are freed at once; on any other thread the release is
      // queued to the owner, and nothing is queued when there is no owner.
      operationsByClass.values.forEach {
        it.releaseGlContext()
      }
    } else owner?.queueEvent {
      releaseOperations(this)
    }
    for ((_, operation) in operationsByClass) {
      operation.onOperatorReleased()
      stateHandler.unregister(operation)
    }
  }

  fun render(mirrored: Boolean) {
    if (mirrored) {
      // true starts from the nextOperation chain and false from the export chain; if the chosen
      // chain is empty, a RuntimeException is thrown.
      firstOperation?.render(mirrored = true)
          ?: throw RuntimeException("Operator can't render, because it has no Operations")
    } else {
      firstExportOperation?.render(mirrored = false)
          ?: throw RuntimeException("Operator can't render, because it has no Operations")
    }
  }

  interface ChangeListener {
    fun onChanged()
  }


}
