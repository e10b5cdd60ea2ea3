package ly.img.android.pesdk.utils

import android.content.ContentResolver
import android.content.Intent
import android.net.Uri
import app.events.StateHandler

object UriUtils {
    private const val ASSET_PREFIX = "/android_asset/"

    /** The asset path of a file:///android_asset/ uri ("file:///android_asset/a/b.png" gives "a/b.png"), else null. */
    @JvmStatic
    fun getAssetPath(uri: Uri): String? {
        val path = uri.path
        return if (uri.scheme == ContentResolver.SCHEME_FILE && path != null && path.startsWith(ASSET_PREFIX)) {
            path.substring(ASSET_PREFIX.length)
        } else null
    }

    /** Only network sources are copied to the cache; local files, assets, resources and content are read in place. */
    @JvmStatic
    fun isNotCacheable(uri: Uri): Boolean = uri.scheme !in setOf("http", "https", "ftp")

    /**
     * A picked uri made usable beyond the picker's result: the read grant is kept where the
     * provider allows it. Null when the uri can not be opened.
     */
    @JvmStatic
    fun resolve(stateHandler: StateHandler, uri: Uri): Uri? {
        val resolver = stateHandler.context.contentResolver
        if (uri.scheme == ContentResolver.SCHEME_CONTENT) {
            try {
                resolver.takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION)
            } catch (e: SecurityException) {
                // not a persistable grant: the uri stays readable while the editor runs
            }
        }
        return try {
            resolver.openInputStream(uri)?.use { uri }
        } catch (e: Exception) {
            null
        }
    }
}
