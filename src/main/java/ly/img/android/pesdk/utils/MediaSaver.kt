package ly.img.android.pesdk.utils

import android.app.Activity
import android.content.ContentValues
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import app.license.AppContextProvider
import types.OutputFormat
import java.io.File

/** Gallery entries for exports: made pending before the file is written, completed after. */
object MediaSaver {

    /**
     * Creates the gallery entry [name] in [folder] (below Pictures, or Movies for a video) and hands
     * its uri to [callback], or null when the entry can not be made.
     */
    @JvmStatic
    fun createGalleryUri(activity: Activity, format: OutputFormat, folder: String, name: String, callback: (Uri?) -> Unit) {
        val video = format == OutputFormat.VIDEO_MP4
        val values = ContentValues().apply {
            put(MediaStore.MediaColumns.DISPLAY_NAME, name)
            put(MediaStore.MediaColumns.MIME_TYPE, mimeType(format))
        }
        val baseFolder = if (video) Environment.DIRECTORY_MOVIES else Environment.DIRECTORY_PICTURES
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, File(baseFolder, folder).path)
            values.put(MediaStore.MediaColumns.IS_PENDING, 1)
        } else {
            @Suppress("DEPRECATION")
            val dir = File(Environment.getExternalStoragePublicDirectory(baseFolder), folder).apply { mkdirs() }
            @Suppress("DEPRECATION")
            values.put(MediaStore.MediaColumns.DATA, File(dir, name + extension(format)).path)
        }
        val collection = if (video) MediaStore.Video.Media.EXTERNAL_CONTENT_URI else MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        val uri = try {
            activity.contentResolver.insert(collection, values)
        } catch (e: Exception) {
            null
        }
        callback(uri)
    }

    /** Marks the written entry as done, so the gallery shows it. */
    @JvmStatic
    fun completeGalleryEntry(uri: Uri) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val values = ContentValues().apply { put(MediaStore.MediaColumns.IS_PENDING, 0) }
            AppContextProvider.context.contentResolver.update(uri, values, null, null)
        }
    }

    private fun mimeType(format: OutputFormat) = when (format) {
        OutputFormat.IMAGE_PNG -> "image/png"
        OutputFormat.VIDEO_MP4 -> "video/mp4"
        else -> "image/jpeg"
    }

    private fun extension(format: OutputFormat) = when (format) {
        OutputFormat.IMAGE_PNG -> ".png"
        OutputFormat.VIDEO_MP4 -> ".mp4"
        else -> ".jpg"
    }
}
