/*
 * Drives an export in time-sliced steps: each doAChunkOfWork call prepares GL-dependent values,
 * then repeatedly calls the subclass's processChunk until it reports DONE or about one preview
 * frame's time has passed, and hands back any texture the subclass posted for preview. SetupInit
 * delegates register themselves in setupBlocks when constructed; all of them are initialized on
 * the first call, and only eager ones when a GL context must be set up again later. Subclasses
 * supply the start, chunk, finish and bench hooks, and finishingExport runs in the call where
 * processing reaches DONE.
 */
package ly.img.android.pesdk.backend.operator.rox.saver

import android.os.SystemClock
import app.events.StateHandler
import app.events.StateHandlerAware
import app.image.ImageBuilder
import kotlin.reflect.KProperty
import ly.img.android.pesdk.backend.operator.rox.RoxSaveOperation
import opengl.GlTexture
import pooling.PoolScope
import geometry.PooledRect
import threads.RenderThread

abstract class AbstractRoxSaver(
    private var saveOperation: RoxSaveOperation
) : StateHandlerAware {

    /**
     * Volatile, so a write made by the thread running doAChunkOfWork is visible to other threads
     * reading the flag.
     */
    @Volatile
    var isFinished: Boolean = false
        private set
    var isStarted: Boolean = false
        private set
    /**
     * When false on a call after the start, eager setup blocks are rebuilt and onGlContextCreated
     * runs again.
     */
    private var glContextInitialized = false
    var lowPriority = false
    /**
     * Chunk index passed to processChunk; it advances only on PROCESSING, so INIT_PHASE and DONE
     * leave the same index for the next attempt.
     */
    private var iterationStep = 0
    private var previewTexture: GlTexture? = null
    override var stateHandler: StateHandler = saveOperation.stateHandler

    abstract fun startExport()
    abstract fun processChunk(chunkIndex: Int): ProcessResult
    abstract fun finishingExport()

    @Suppress("EmptyFunctionBlock")
    open fun onGlContextCreated() {
    }

    abstract fun startChunkBench()

    abstract fun interruptChunkBench()

    fun doAChunkOfWork(): GlTexture? {
        // First call: every setup block is initialized before onGlContextCreated and startExport,
        // so those hooks can already read SetupInit values.
        if (!isStarted) {
            // Inherit the priority of the worker thread running the export.
            lowPriority = (Thread.currentThread() as? RenderThread)?.isLowPriority ?: false
            iterationStep = 0
            isStarted = true
            glContextInitialized = true
            setupBlocks.forEach {
                it.initialize()
            }
            onGlContextCreated()
            startExport()
        } else if (!glContextInitialized) {
            glContextInitialized = true
            setupBlocks.forEach {
                if (it.eager) {
                    it.initialize()
                }
            }
            onGlContextCreated()
        }
        startChunkBench()

        // Work on chunks for at most the time of one preview frame.
        val endTime = SystemClock.uptimeMillis() + (1f / TARGET_PREVIEW_FPS * 1000).toInt()
        // Do-while, so at least one chunk runs even if the budget is already used up; INIT_PHASE
        // keeps looping until time runs out.
        do {
            when (processChunk(iterationStep)) {
                ProcessResult.INIT_PHASE -> isFinished = false
                ProcessResult.PROCESSING -> iterationStep++
                ProcessResult.DONE -> isFinished = true
            }
        } while (!isFinished && endTime >= SystemClock.uptimeMillis())

        interruptChunkBench()

        if (isFinished) {
            finishingExport()
        }
        // The posted texture is returned once and cleared, so a later call returns null unless the
        // subclass posts a new one.
        val bind = previewTexture
        previewTexture = null
        return bind
    }

    fun updatePreviewTexture(glTexture: GlTexture) {
        previewTexture = glTexture
    }

    /**
     * Asks the save operation for the source region at the given zoom; a null result is treated by
     * PngSaver as the source still initializing. The builder lives in the pooled scope, which is
     * recycled before returning.
     */
    fun requestTile(area: PooledRect, zoom: Float = 1f): GlTexture? {
        val scope = PoolScope.obtain()
        val builder = ImageBuilder.obtain(scope).apply {
            setFilter(area)
            setMirrored(false)
            setScale(zoom)
        }
        val texture = saveOperation.requestSourceAsTextureIfDone(builder)
        scope.recycle()
        return texture
    }

    /**
     * Registration order is the order in which the delegates are initialized.
     */
    private val setupBlocks = ArrayList<SetupInit<*>>()

    /** Marks a setup value that has not been initialized yet. */
    object UnsetValue

    /** Delegate whose value is created by [initializer] once a GL context is available. */
    inner class SetupInit<T : Any>(
        val eager: Boolean,
        private val initializer: () -> T
    ) {
        /**
         * Holds UnsetValue until initialize runs.
         */
        private var value: Any? = UnsetValue

        init {
            setupBlocks.add(this)
        }

        @Suppress("UNCHECKED_CAST")
        fun requireValue(): T = value as T

        operator fun getValue(thisRef: Any?, property: KProperty<*>): T = requireValue()

        fun initialize() {
            value = initializer.invoke()
        }

        override fun toString(): String {
            return requireValue().toString()
        }
    }

    enum class ProcessResult {
        INIT_PHASE,
        PROCESSING,
        DONE,
    }

    companion object {
        /**
         * 10 fps gives the 100 ms chunk budget.
         */
        private const val TARGET_PREVIEW_FPS = 10
    }
}
