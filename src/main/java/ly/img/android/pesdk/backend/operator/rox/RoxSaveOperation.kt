package ly.img.android.pesdk.backend.operator.rox

import app.image.ImageInfo
import ly.img.android.pesdk.backend.model.state.EditorSaveState
import ly.img.android.pesdk.backend.model.state.ProgressState
import ly.img.android.pesdk.backend.operator.rox.saver.AbstractRoxSaver
import ly.img.android.pesdk.backend.operator.rox.saver.PngSaver
import ly.img.android.pesdk.backend.operator.rox.saver.RoxSaverJPEG
import ly.img.android.pesdk.backend.operator.rox.saver.RoxSaverVideo
import opengl.GlTexture
import types.OutputFormat

/**
 * The last operation of the export chain: while an export runs, each render lets the saver for
 * the output format do a chunk of work, and when it is finished the export is finished.
 */
class RoxSaveOperation : RoxGlOperation() {

    override val estimatedMemoryConsumptionFactor = 1f

    private val saveState: EditorSaveState by lazy { stateHandler.getStateModel(EditorSaveState::class.java) }
    private val progressState: ProgressState by lazy { stateHandler.getStateModel(ProgressState::class.java) }

    init {
        // Every render has to reach the saver, so no result is cached.
        canCache = false
    }

    override fun glSetup() = true

    override fun doOperation(requested: ImageInfo): GlTexture? {
        if (!saveState.isExporting()) return null
        waitWhilePaused()
        val saver = saveState.saver ?: createSaver(saveState.outputFormat).also { saveState.saver = it }
        val preview = saver.doAChunkOfWork()
        if (saver.isFinished) {
            saveState.saver = null
            progressState.setExportProgress(0, 1, 1)
            saveState.finishExport()
        } else {
            flagAsIncomplete()
        }
        return preview
    }

    private fun createSaver(format: OutputFormat?): AbstractRoxSaver = when (format) {
        OutputFormat.IMAGE_PNG -> PngSaver(this)
        OutputFormat.IMAGE_JPEG -> RoxSaverJPEG(this)
        OutputFormat.VIDEO_MP4 -> RoxSaverVideo(this)
        else -> throw UnsupportedOperationException("No saver for the output format $format")
    }

    companion object {
        private val pauseLock = Object()
        @Volatile
        private var paused = false

        /** Holds the export at its next chunk until [resumeSaving]. */
        @JvmStatic
        fun pauseSaving() {
            paused = true
        }

        @JvmStatic
        fun resumeSaving() = synchronized(pauseLock) {
            paused = false
            pauseLock.notifyAll()
        }

        private fun waitWhilePaused() = synchronized(pauseLock) {
            while (paused) pauseLock.wait()
        }
    }
}
