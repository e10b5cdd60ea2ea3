package ly.img.android.pesdk.utils

import android.Manifest
import android.content.ContentResolver
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import androidx.exifinterface.media.ExifInterface
import app.license.AppContextProvider
import java.io.InputStream

/** EXIF orientation of images, and whether a gallery image carries EXIF data. */
object ExifReader {
    private val hasExif = HashMap<Uri, Boolean>()
    private val EXIF_TAGS = listOf(ExifInterface.TAG_ORIENTATION, ExifInterface.TAG_DATETIME, ExifInterface.TAG_MAKE, ExifInterface.TAG_GPS_LATITUDE)

    /** Rotation in degrees (0, 90, 180 or 270) of the image file; 0 where it can not be read. */
    @JvmStatic
    fun readRotation(path: String): Int = rotationOf { ExifInterface(path) }

    @JvmStatic
    fun readRotation(stream: InputStream): Int = rotationOf { ExifInterface(stream) }

    @JvmStatic
    fun readOrientation(path: String): Float = readRotation(path).toFloat()

    private fun rotationOf(open: () -> ExifInterface): Int = try {
        open().rotationDegrees
    } catch (e: Exception) {
        0
    }

    /** Original files, with their location data, can be asked for (Android 10 and the media-location permission). */
    @JvmStatic
    fun isAvailable(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q &&
        AppContextProvider.context.checkSelfPermission(Manifest.permission.ACCESS_MEDIA_LOCATION) == PackageManager.PERMISSION_GRANTED

    /** True for a media-store image with EXIF tags; the answer is kept until [release]. */
    @JvmStatic
    fun hasExifData(uri: Uri): Boolean = synchronized(hasExif) {
        hasExif.getOrPut(uri) {
            uri.scheme == ContentResolver.SCHEME_CONTENT && uri.authority == MediaStore.AUTHORITY && try {
                AppContextProvider.context.contentResolver.openInputStream(uri)?.use { stream ->
                    val exif = ExifInterface(stream)
                    EXIF_TAGS.any { exif.hasAttribute(it) }
                } ?: false
            } catch (e: Exception) {
                false
            }
        }
    }

    /** Forgets what is kept about the uri. */
    @JvmStatic
    fun release(uri: Uri) {
        synchronized(hasExif) { hasExif.remove(uri) }
    }
}
