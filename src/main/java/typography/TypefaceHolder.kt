package typography

import android.graphics.Typeface
import app.license.AppContextProvider
import assets.Font
import java.io.File
import java.util.concurrent.ConcurrentHashMap

/**
 * The typeface of a font asset: loaded from the font's file in the app's assets or from its Uri,
 * and kept for later lookups of the same font. The system font, or a font without a file, is
 * the default typeface.
 */
class TypefaceHolder(private val font: Font) {

    val typeface: Typeface
        get() = cache.getOrPut(font.id) {
            val path = font.assetPath
            val uriPath = font.uri?.path
            when {
                path != null -> Typeface.createFromAsset(AppContextProvider.context.assets, path)
                uriPath != null -> Typeface.createFromFile(File(uriPath))
                else -> Typeface.DEFAULT
            }
        }

    private companion object {
        val cache = ConcurrentHashMap<String, Typeface>()
    }
}
