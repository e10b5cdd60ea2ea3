package app.license

import android.net.Uri
import ly.img.android.pesdk.backend.decoder.readTrackFormat

/**
 * The kind of media behind a picked Uri: a video when it has a readable video track.
 */
enum class MediaKind {
    VIDEO, OTHER;

    companion object {
        @JvmStatic
        fun kindOf(uri: Uri): MediaKind = if (readTrackFormat(uri, "video/") != null) VIDEO else OTHER

        @JvmStatic
        fun of(uri: Uri): MediaKind = kindOf(uri)
    }
}
