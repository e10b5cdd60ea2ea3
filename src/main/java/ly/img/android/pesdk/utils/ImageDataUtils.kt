package ly.img.android.pesdk.utils

import android.net.Uri
import android.util.Base64
import app.license.AppContextProvider
import java.io.File

/** Image data embedded in a saved edit. */
object ImageDataUtils {
    /**
     * Writes the base64 image [data] (plain, or a "data:" URI) to a file in the app's cache and
     * returns that file's Uri.
     */
    @JvmStatic
    fun decode(data: String): Uri {
        val bytes = Base64.decode(if (data.startsWith("data:")) data.substringAfter(',') else data, Base64.DEFAULT)
        val file = File.createTempFile("imgly_image_data", null, AppContextProvider.context.cacheDir)
        file.writeBytes(bytes)
        return Uri.fromFile(file)
    }
}
