package ly.img.android.pesdk.backend.model.state

import app.license.EditorMode
import editor.model.ImageSize
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.decoder.VideoSource
import ly.img.android.pesdk.backend.model.state.manager.ImglyState
import ly.img.android.pesdk.utils.ThreadUtils

open class LoadState : ImglyState() {

    var imageSource: ImageSource? = null
        private set
    var videoSource: VideoSource? = null
        private set
    /**
     * Looked up on first use, not when the state is created.
     */
    private val loadSettings by lazy { getStateModel(LoadSettings::class.java) }

    /**
     * The source type. It does not require that the source is loaded, so it is
     * [SourceKind.UNKNOWN] until the source has been loaded.
     */
    var sourceType: SourceKind = SourceKind.UNKNOWN
        private set
    private var sourceLoadQueued = false

    /** True while a source load is queued or running. */
    val isSourceLoading: Boolean
        get() = sourceLoadQueued

    /**
     * Returns the current image source if possible.
     */
    val editorImageSource: ImageSource?
        get() = imageSource.takeIf { configType == EditorMode.PESDK }

    /**
     * Return the rotated size of the current source
     */
    fun getSourceSize(): ImageSize {
        // Prefers the image size, then the rotated video size, and returns ImageSize.EMPTY when
        // neither is available.
        return editorImageSource?.size ?: editorVideoSource?.fetchFormatInfo()?.rotatedSize ?: ImageSize.EMPTY
    }

    /** Loads the source and its info now, on this thread (SOURCE_INFO follows the load's events). */
    fun loadSourceInfo() {
        loadSource()
        notifyStateChanged("LoadState.SOURCE_INFO")
    }

    /**
     * Returns the current video source if possible.
     */
    val editorVideoSource: VideoSource?
        get() = videoSource.takeIf { configType == EditorMode.VESDK }

    /**
     * Returns if the source was broken.
     *
     * @see sourceType
     */
    open val isBroken: Boolean
        get() = sourceType == SourceKind.BROKEN

    /**
     * Returns if the source type is known, which is not the case until the source has been loaded.
     */
    open val isSourceKnown: Boolean
        get() = sourceType != SourceKind.UNKNOWN

    /**
     * Let you know if an image that have been loaded is supported by the current [EditorMode].
     *
     * @return If the resolved source type is supported by this edit view state
     */
    val isSourceUnsupported: Boolean
        get() = configType == EditorMode.PESDK && sourceType != SourceKind.IMAGE ||
                configType == EditorMode.VESDK && sourceType != SourceKind.VIDEO

    /**
     * This defines the possible source kind.
     *
     * @see sourceType
     */
    enum class SourceKind {
        UNKNOWN,
        BROKEN,
        IMAGE,
        VIDEO,
        MOTION_PHOTO
    }

    open fun loadSource() {
        val loadSource = loadSettings.source
        if (loadSource == null) {
            sourceType = SourceKind.BROKEN
            sourceLoadQueued = false
            return
        }
        this.imageSource = null
        sourceType = SourceKind.UNKNOWN

        // The image decoder is tried first; sourceType becomes IMAGE only if it reports a
        // supported image.
        val imageSource: ImageSource = ImageSource.create(loadSource)
        if (imageSource.isSupportedImage) {
            this.imageSource = imageSource
            sourceType = SourceKind.IMAGE
        }

        // editorImageSource is also null outside PESDK mode, so in VESDK mode a video source is always
        // created.
        if (editorImageSource == null) {
            val source: VideoSource = VideoSource.create(loadSource)
            if (source.fetchFormatInfo() != null) {
                this.videoSource = source
                sourceType = SourceKind.VIDEO
            }
            videoSource = source
        }
        // Cleared here so a later scheduleSourceLoad call can start a new load.
        sourceLoadQueued = false
        // A source that was neither image nor video ends as BROKEN, so from here on sourceType is
        // never UNKNOWN.
        if (sourceType == SourceKind.UNKNOWN) {
            sourceType = SourceKind.BROKEN
        }

        // IS_READY is sent before any broken or unsupported events.
        notifyStateChanged("LoadState.IS_READY")
        notifySourceErrors()
    }

    open fun scheduleSourceLoad(editorShowState: EditorShowState) {
        // The flag is set before the task starts, so repeated calls while a load is queued start
        // no second task.
        if (editorShowState.isReady && !sourceLoadQueued) {
            sourceLoadQueued = true
            val taskName = "ImageSourcePathLoad" + System.identityHashCode(null)
            SourceInfoTask(taskName, this).start()
        }
    }

    private fun notifySourceErrors() {
        if (sourceType == SourceKind.BROKEN) {
            notifyBroken()
        }

        if (isSourceUnsupported) {
            notifyStateChanged("LoadState.SOURCE_IS_UNSUPPORTED")
        }
    }

    /**
     * Use this if the source has been loaded successful
     */
    fun notifySourcePreloaded() {
        notifyStateChanged("LoadState.SOURCE_PRELOADED")
    }

    /**
     * This notifies that the source was broken.
     */
    fun notifyBroken() {
        notifyStateChanged("LoadState.SOURCE_IS_BROKEN")
    }

    private class SourceInfoTask constructor(
        name: String,
        val state: LoadState
    ) :
        ThreadUtils.Task(name) {
        override fun run() {
            // SOURCE_INFO follows all the events that loadSource has already sent.
            state.loadSourceInfo()
        }
    }
}
