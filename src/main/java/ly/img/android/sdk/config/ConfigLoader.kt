package ly.img.android.sdk.config

import android.net.Uri
import java.io.File

/** Reads the values of a host configuration. */
object ConfigLoader {
    /**
     * A Uri from a configured string: one with a scheme ("file:", "content:", "https:", ...) as it
     * is, a bare path as a file Uri.
     */
    @JvmStatic
    fun parseUri(value: String): Uri = Uri.parse(value).takeIf { it.scheme != null } ?: Uri.fromFile(File(value))
}
