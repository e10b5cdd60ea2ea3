/*
 * Coordinates exporting the edited image or video. exportWithCallbacks first picks an output URI
 * from the save settings. export or startExport then renders, either through the live stage's
 * background render or, when there is no stage, on a background thread that drives an operation
 * chain until exporting turns false. Here exporting is cleared only by finishExport, which also
 * reports the source and output URI to the stored listener on the main thread, completes gallery
 * entries and broadcasts EXPORT_DONE. The output format is resolved lazily from the save settings,
 * the loaded source and simple mode, then cached until reset clears it.
 */
package ly.img.android.pesdk.backend.model.state

import android.app.Activity
import android.content.Context
import android.net.Uri

import app.callback.ExportCallback
import app.events.SettingsList
import app.events.StateHandler
import app.license.ClassLoaderSource
import app.license.EditorMode
import types.OutputFormat
import types.OutputType
import app.threading.BackgroundExecutor

import java.io.File
import java.io.IOException

import ly.img.android.pesdk.backend.decoder.ImageFileFormat
import ly.img.android.pesdk.backend.model.state.manager.ImglyState
import ly.img.android.pesdk.backend.operator.rox.OperationChain
import ly.img.android.pesdk.backend.operator.rox.RoxOperation
import ly.img.android.pesdk.backend.operator.rox.saver.AbstractRoxSaver
import ly.img.android.pesdk.utils.ClassUtils
import ly.img.android.pesdk.utils.MediaSaver
import ly.img.android.pesdk.utils.ThreadUtils
import ly.img.android.pesdk.utils.Logger

class EditorSaveState : ImglyState() {
    /**
     * Written on the caller's side and read by the background render loop, so Volatile makes the
     * change from finishExport visible to that thread.
     */
    @Volatile
    private var exporting: Boolean = false

    var outputUri: Uri? = null

    var saver: AbstractRoxSaver? = null

    /**
     * Set only when a stage exists; finishExport delivers to it once on the main thread and then
     * clears it.
     */
    private var callback: ExportListener? = null

    /**
     * Null means unresolved: the getter then fills it from SaveSettings.exportFormat and, when
     * that is AUTO, from the load state, caching the result.
     */
    var outputFormat: OutputFormat? = OutputFormat.AUTO
        private set
        get() {
            var f = field
            if (f == null) {
                f = (getStateModelOf(SaveSettings::class) as SaveSettings).exportFormat
            }
            // AUTO picks by source: any non-image source gives VIDEO_MP4, while an image gives PNG
            // for PNG or GIF input and JPEG otherwise, including when the format is unknown. For
            // example, a GIF image resolves to IMAGE_PNG.
            if (f == OutputFormat.AUTO) {
                f = getStateModel(LoadState::class.java).run {
                    if (sourceType != LoadState.SourceKind.IMAGE) return@run OutputFormat.VIDEO_MP4
                    when (imageSource?.imageFormat ?: ImageFileFormat.UNSUPPORTED) {
                        ImageFileFormat.PNG -> OutputFormat.IMAGE_PNG
                        ImageFileFormat.GIF -> OutputFormat.IMAGE_PNG
                        ImageFileFormat.JPEG -> OutputFormat.IMAGE_JPEG
                        else -> OutputFormat.IMAGE_JPEG
                    }
                }

                // Simple mode overrides the AUTO choice with PNG, even for a video source.
                val isSimpleMode = (getStateModelOf(EditorShowState::class) as EditorShowState).isSimpleMode
                if (isSimpleMode) f = OutputFormat.IMAGE_PNG
            }
            // Cached, so later reads skip these lookups until reset sets it back to null.
            field = f
            return f
        }

    /**
     * Returns the [RoxOperation] classes used to render the export.
     *
     * @return Returns an array of [RoxOperation] classes.
     */
    val roxOperationClasses: Array<Class<out RoxOperation>>
        get() {
            // Collects the RoxOperation subclasses found through the class loader source; the
            // stageless path of startExport hands them to the operation chain.
            val options = ClassLoaderSource.source
            val subClazz = RoxOperation::class.java
            return ClassUtils.recursiveClassArrayLoad(options, subClazz)
        }

    fun isExporting(): Boolean {
        return exporting
    }

    /**
     * ORs together whether each listed settings model is present, so any single one makes the
     * result true.
     */
    fun hasRenderableSettings(isFullSave: Boolean): Boolean {
        var hasChanged = false

        hasChanged = hasChanged or hasStateModelByName("ly.img.android.pesdk.backend.model.state.TransformSettings")
        hasChanged = hasChanged or hasStateModelByName("ly.img.android.pesdk.backend.model.state.FilterSettings")
        hasChanged = hasChanged or hasStateModelByName("ly.img.android.pesdk.backend.model.state.FocusSettings")
        hasChanged = hasChanged or hasStateModelByName("ly.img.android.pesdk.backend.model.state.ColorAdjustmentSettings")
        hasChanged = hasChanged or hasStateModelByName("ly.img.android.pesdk.backend.model.state.AudioOverlaySettings")
        hasChanged = hasChanged or hasStateModelByName("ly.img.android.pesdk.backend.model.state.BackgroundRemovalSettings")

        // Video composition counts only in VESDK mode.
        if (getConfigType() == EditorMode.VESDK) {
            hasChanged = hasChanged or hasStateModelByName("ly.img.android.pesdk.backend.model.state.VideoCompositionSettings")
        }

        // Trim settings count only for a partial save.
        if (!isFullSave) {
            hasChanged = hasChanged or hasStateModelByName("ly.img.android.pesdk.backend.model.state.TrimSettings")
        }

        hasChanged = hasChanged or hasStateModel(LayerListSettings::class.java)

        return hasChanged
    }

    fun finishExport() {
        // The source and URI are captured before posting, so the main-thread task reports them as
        // they were at this call; the listener is cleared after its single delivery.
        if (this.callback != null) {
            val loadSettings = getStateModel(LoadSettings::class.java)
            val source = loadSettings.source
            val outputUri = outputUri
            val settingsList = stateHandler
            ThreadUtils.runOnMainThread(object : ThreadUtils.ThreadTask() {
                override fun run() {
                    callback?.onExportFinished(settingsList, source, outputUri)
                    callback = null
                }
            })
        }

        // Clearing this lets the do-while loop in the stageless path of startExport stop after its
        // current frame.
        exporting = false
        val uri = outputUri
        val saveSettings = getStateModelOf(SaveSettings::class) as SaveSettings
        // Gallery entries created by exportWithCallbacks are completed only here, once rendering
        // is done.
        if (saveSettings.outputTypeValue == OutputType.GALLERY_URI && uri != null) {
            MediaSaver.completeGalleryEntry(uri)
        }

        notifyStateChanged(EXPORT_DONE)
    }

    fun exportWithCallbacks(
        activity: Activity,
        onError: () -> Unit,
        onSuccess: () -> Unit
    ) {
        // Clears the previous URI and format, so the format getter resolves afresh below.
        reset()
        val saveSettings = getStateModelOf(SaveSettings::class) as SaveSettings
        val outputType = saveSettings.outputTypeValue

        // Exactly one of onError or onSuccess runs for TEMP, USER_URI and GALLERY_URI; any other
        // output type calls neither.
        when (outputType) {
            OutputType.TEMP -> {
                // The temp file gets the resolved format's extension as its suffix; on
                // IOException, onError runs instead of onSuccess.
                val extension = outputFormat!!.fileExtension
                try {
                    val file = File.createTempFile("imgly_", extension)
                    outputUri = Uri.fromFile(file)
                    onSuccess()
                } catch (e: IOException) {
                    e.printStackTrace()
                    onError()
                }
            }
            OutputType.USER_URI -> {
                outputUri = saveSettings.outputUri
                onSuccess()
            }
            // Asynchronous: the URI arrives in the lambda, and a null URI counts as failure. The
            // file name comes from outputName, or from the current time in milliseconds when that
            // is unset, passed through fileNameFormatter.
            OutputType.GALLERY_URI -> MediaSaver.createGalleryUri(
                activity,
                outputFormat!!,
                saveSettings.outputFolder ?: "",
                SaveSettings.fileNameFormatter(saveSettings.outputName ?: System.currentTimeMillis().toString())
            ) { outputUri ->
                this.outputUri = outputUri
                if (this.outputUri == null) {
                    onError()
                } else {
                    onSuccess()
                }
            }
            else -> {}
        }
    }

    fun reset() {
        outputUri = null
        outputFormat = null
    }

    /**
     * Starts the export and passes the result to [callback].
     *
     * @param context to run the process on.
     */
    fun export(context: Context?, callback: ExportCallback) {
        // Adapts the ExportCallback to an ExportListener and passes no progress listener.
        startExport(context, object : ExportListener {
            override fun onExportFinished(
                stateHandler: StateHandler,
                src: Uri?,
                result: Uri?
            ) {
                callback.onExportDone(stateHandler, src, result)
            }
        }, null)
    }

    /**
     * Starts the export.
     *
     * @param context  to run the process on.
     * @param callback ( from [ExportListener] ) called after the source has been rendered to the output.
     * @param listener optional [ProgressState.ExportListener]
     */
    fun startExport(
        context: Context?,
        callback: ExportListener,
        listener: ProgressState.ExportListener?
    ) {

            // Set before rendering starts; the stageless loop below keeps rendering while this
            // stays true.
            exporting = true
            notifyStateChanged(EXPORT_START)

            val editorShowState = getStateModel(EditorShowState::class.java)
            val stage = editorShowState.stage
            // With a live stage, rendering is handed to the stage, and the callback is kept for
            // finishExport to call.
            if (stage != null) {
                this.callback = callback
                if (listener != null) {
                    getStateModel(ProgressState::class.java).setCallback(listener)
                }

                stage.enableBackgroundRender()
            } else {
                this.callback = null

                // Holds the render lock until the main thread runs either the finish task or the
                // error task, both of which unlock it.
                ThreadUtils.lockRender()

                BackgroundExecutor.execute {
                    try {

                        // Reuses the existing state handler, or otherwise builds one from the
                        // context and the settings holder; in that case context must be non-null.
                        val settingsList = stateHandler ?: StateHandler(context!!, settingsHolder as SettingsList)

                        val loadState = settingsList[LoadState::class] as LoadState
                        loadState.loadSource()
                        val showState = settingsList[EditorShowState::class] as EditorShowState
                        // Gives the headless render fixed stage bounds before the operation chain
                        // is built.
                        showState.setStageBounds(0, 0, 1000, 1000)
                        val opChain = OperationChain(settingsList, true)
                        opChain.setExportOperations(*roxOperationClasses)

                        val progressState = settingsList[ProgressState::class] as ProgressState
                        progressState.startExport()

                        Logger.log("Renderer", "start rendering")
                        // As a do-while loop, at least one frame renders even if exporting was
                        // already false.
                        do {
                            Logger.log("Renderer", "render frame")
                            opChain.render(false)
                            Logger.log("Renderer", "after render frame")
                        }
                        while (isExporting())
                        Logger.log("Renderer", "render done")
                        val source = (settingsList[LoadSettings::class] as LoadSettings).source
                        // outputUri is read after the loop, so the callback receives the URI as it
                        // stood once rendering ended.
                        val result = outputUri
                        ThreadUtils.runOnMainThread(object : ThreadUtils.ThreadTask() {
                            override fun run() {
                                // The callback runs before the render lock is released.
                                callback.onExportFinished(settingsList, source, result)
                                ThreadUtils.unlockRender()
                            }
                        })
                    } catch (e: Throwable) {
                        // On failure the lock is still released on the main thread, while the
                        // error is rethrown on the background thread.
                        ThreadUtils.runOnMainThread(object : ThreadUtils.ThreadTask() {
                            override fun run() {
                                ThreadUtils.unlockRender()
                            }
                        })
                        throw e
                    }

                }
            }
    }

    /**
     * Receives the state handler, the loaded source URI and the output URI, either of which may be
     * null.
     */
    interface ExportListener {
        fun onExportFinished(stateHandler: StateHandler, src: Uri?, result: Uri?)
    }

    companion object {
        /**
         * Fires if the export process start.
         */
        private const val EXPORT_START = "EditorSaveState.EXPORT_START"

        /**
         * Fires if the export has finished
         */
        private const val EXPORT_DONE = "EditorSaveState.EXPORT_DONE"
    }


}
