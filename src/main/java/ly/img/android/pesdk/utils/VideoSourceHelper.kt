package ly.img.android.pesdk.utils

import android.net.Uri
import app.events.StateHandler
import ly.img.android.pesdk.backend.decoder.VideoSource

/**
 * Makes a picked or listed video readable for the editor: its Uri resolved as UriUtils does.
 */
object VideoSourceHelper {
    @JvmStatic
    fun resolveUri(stateHandler: StateHandler, uri: Uri): Uri? = UriUtils.resolve(stateHandler, uri)

    /** The source itself when its Uri can't be resolved. */
    @JvmStatic
    fun resolveVideoSource(stateHandler: StateHandler, source: VideoSource): VideoSource =
        resolveUri(stateHandler, source.sourceAsUri)?.let { VideoSource.create(it) } ?: source
}
