/*
 * Base class for one image processing stage that sits in a preview chain and an export chain, each
 * doubly linked by setters that also set the back pointer. A stage renders by pulling input from
 * its previous stage through the requestSource helpers and running doOperation. It keeps the
 * result in cache for reuse while neither it nor any earlier stage has changed. SetupInit
 * delegates and setup run on the first render and again after onRelease.
 */
package ly.img.android.pesdk.backend.operator.rox

import android.graphics.Bitmap
import android.util.Log
import app.license.AppContextProvider
import events.BindableStateHandler
import app.events.StateHandler
import gl.BackgroundExecutor
import app.image.ImageBuilder
import app.image.ImageInfo
import app.image.ImageLoader
import app.image.ImageResult
import app.image.RenderRequestScope
import app.image.RenderResultCache
import opengl.GlTexture
import kotlin.math.max
import kotlin.reflect.KProperty

abstract class RoxOperation : BackgroundExecutor(), BindableStateHandler {

  override fun bindStateHandler(stateHandler: StateHandler) {
    super.bindStateHandler(stateHandler)
  }

  val uiDensity = AppContextProvider.getAppResources().displayMetrics.density

  private var canCacheFlag: Boolean = true

  var nextExportOperation: RoxOperation? = null
    set(value) {
      // Assigning a successor also points that successor's back link here, which is how
      // requestSourceAnswer finds its input.
      value?.also { it.prevExportOperation = this }
      field = value
    }
  var nextOperation: RoxOperation? = null
    set(value) {
      value?.also { it.prevOperation = this }
      field = value
    }
  private var prevOperation: RoxOperation? = null
  private var prevExportOperation: RoxOperation? = null

  var isDirty = true

  abstract val estimatedMemoryConsumptionFactor: Float

  // Highest consumption factor of this operation and all of its previous operations
  val necessaryMemory: Float
    get() {
      // Walks only the prevOperation links: factors of 1.5 here and 3 and 2 earlier give 3, and
      // starting from 0 keeps the result at 0 or above.
      var memory = 0f
      var tmp: RoxOperation? = this
      do {
        memory = max(memory, tmp!!.estimatedMemoryConsumptionFactor)
        tmp = tmp.prevOperation
      } while (tmp != null)
      return memory
    }

  override lateinit var stateHandler: StateHandler

  // Caching is only possible when the previous operation can cache as well
  var canCache: Boolean
    get() = canCacheFlag && prevOperation?.canCache != false
    set(value) {
      // Stores only this stage's own setting; the getter still yields false whenever any earlier
      // preview stage cannot cache.
      canCacheFlag = value
    }

  open fun requestSourceAnswer(requestI: ImageBuilder): ImageResult {
    val request = requestI.build()
    // An empty request reads from the preview predecessor and any other request from the export
    // predecessor.
    val prevOperation =
      if (request.isEmpty()) {
        this.prevOperation
      } else {
        this.prevExportOperation
      }
    if (prevOperation != null) {
      val r = prevOperation.render(request)?.image
      if (r != null) {
        return r
      }
    }

    Log.e("Error", "Missing previous operation for \"${javaClass.simpleName}\", " +
        "please specify a start operation e.g. a loader or a content generator")

    // The fallback always uses the preview predecessor and throws NullPointerException when there
    // is none.
    return this.prevOperation!!.render(request).image
  }

  object UnsetMarker

  var needSetup = true
    private set

  inner class SetupInit<T : Any>(var initializer: () -> T) {
    /**
     * Holds UnsetMarker until initialize runs during the first render, so the delegated value is
     * meaningful only after setup.
     */
    @JvmField var value: Any? = UnsetMarker

    @Suppress("UNCHECKED_CAST")
    fun getValue() = value as T

    operator fun getValue(thisRef: Any?, property: KProperty<*>) = getValue()

    init {
      // Registers itself with the enclosing stage; subclass properties are initialized after this
      // class's own, so setupBlocks already exists here.
      setupBlocks.add(this)
    }

    fun initialize() {
      value = initializer()
    }

    override fun toString(): String = getValue().toString()
  }

  var cache = RenderResultCache.acquire()
  var cachedRequest = RenderRequestScope.acquire()

  open fun isDirtyFor(requested: ImageInfo): Boolean =
    if (!canCache || isDirty || !requested.isEmpty() || cache.isEmpty() || cachedRequest != requested) {
      true
    } else {
      prevOperation?.isDirtyFor(requested) ?: false
    }

  private val sourceTextureId = -1

  private val setupBlocks = mutableListOf<SetupInit<*>>()

  private var callback: OperationCallback? = null

  fun setCallback(callback: OperationCallback) {
    this.callback = callback
  }

  open fun flagAsDirty() {
    isDirty = true
    callback?.onOperationDirty(this)
  }

  /**
   * Runs the pending setup once, then renders the request or returns a copy of the cached result.
   */
  open fun render(imageInfo: ImageInfo): ImageLoader {
    if (needSetup) {
      // The flag is cleared before the initializers run, so setup happens once until onRelease
      // sets the flag again.
      needSetup = false
      setupBlocks.forEach {
        it.initialize()
      }
      setup()
    }
    val result = RenderResultCache.acquire()

    if (isDirtyFor(imageInfo)) {
      // Cleared before doOperation runs, so a flagAsDirty raised while rendering still holds for
      // the next render.
      isDirty = false
      doOperation(imageInfo, result)
      // Only empty requests are cached, which matches isDirtyFor treating every non-empty request
      // as dirty.
      if (canCache && imageInfo.isEmpty()) {
        cache.copyFrom(result)
        cachedRequest.copyFrom(imageInfo)
      }
    } else {
      // A clean stage copies cache into a freshly acquired result instead of returning cache
      // itself.
      result.copyFrom(cache)
    }
    return result
  }

  var isHeadlessRendered = false

  abstract fun setup()

  abstract fun doOperation(imageInfo: ImageInfo, result: ImageLoader)

  open fun onOperatorReleased() {}
  override fun onRelease() {
    // Makes the next render rerun the setup blocks and setup, and call doOperation again.
    needSetup = true
    isDirty = true
  }

  open fun requestSourceAsBitmap(requestI: ImageBuilder): Bitmap {
    val result = requestSourceAnswer(requestI)
    val bitmap = result.getBitmap()
    result.release()
    return bitmap
  }

  open fun requestSourceAsTexture(requestI: ImageBuilder): GlTexture {
    val result = requestSourceAnswer(requestI)
    val info = result.sourceInfo
    result.release()
    return info
  }

  fun requestSourceAsTexture(dependOn: ImageInfo, block: RenderRequestScope.() -> Unit): GlTexture {
    // The scope is derived from dependOn, adjusted by block, and released once the texture has
    // been taken.
    val request = RenderRequestScope.obtain(dependOn)
    block.invoke(request)
    val info = requestSourceAsTexture(request)
    request.release()
    return info
  }

  fun sourceTextureAsRequested(dependOn: ImageInfo): GlTexture {
    val request = RenderRequestScope.obtain(dependOn)
    val info = requestSourceAsTexture(request)
    request.release()
    return info
  }

  open fun requestSourceAsTextureIfDone(requestI: ImageBuilder): GlTexture? {
    val result = requestSourceAnswer(requestI)
    val info = if (result.isReady()) {
      result.sourceInfo
    } else {
      null
    }
    result.release()
    return info
  }

  fun hasPrevOperation(export: Boolean) =
      !export && prevOperation != null ||
          export && prevExportOperation != null

  open fun requestSourceAsTextureOrNull(requestI: ImageBuilder): GlTexture? {
    val result = requestSourceAnswer(requestI)
    val info = if (result.resultType != ImageResult.ResultType.None) {
      result.sourceInfo
    } else {
      null
    }
    result.release()
    return info
  }

  fun sourceTextureAsRequestedOrNull(
    dependOn: ImageInfo
  ): GlTexture? {
    var info: GlTexture? = null
    // A non-empty dependOn checks the export predecessor and an empty one the preview predecessor;
    // without a predecessor no request is made and null is returned.
    if (hasPrevOperation(!dependOn.isEmpty())) {
      val request = RenderRequestScope.obtain(dependOn)
      info = requestSourceAsTextureOrNull(request)
      request.release()
    }
    return info
  }

  fun last(): RoxOperation {
    var last: RoxOperation = this
    while (true) {
      last = last.nextOperation ?: break
    }
    return last
  }

  fun lastAtExport(): RoxOperation {
    var last: RoxOperation = this
    while (true) {
      last = last.nextExportOperation ?: break
    }
    return last
  }

  // Rendering is always started from the last operation of the chain, which pulls its sources
  fun render(mirrored: Boolean) {
    // true follows nextOperation and false follows nextExportOperation; a stage that has a
    // successor hands rendering on to that chain's tail.
    if ((if (mirrored) nextOperation else nextExportOperation) != null) {
      if (mirrored) {
        last().render(mirrored = true)
      } else {
        lastAtExport().render(mirrored = false)
      }
      return
    }

    // Only the tail reaches this point: it renders a freshly acquired request carrying the
    // mirrored flag, then releases both the result and the scope.
    val renderRequestScope = RenderRequestScope.acquire()
    renderRequestScope.isMirrored = mirrored
    render(renderRequestScope).release()
    renderRequestScope.release()
  }

  interface OperationCallback {
    fun onOperationDirty(operation: RoxOperation)
  }

}
