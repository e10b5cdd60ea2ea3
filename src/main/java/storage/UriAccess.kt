package storage

import android.content.ContentResolver
import android.net.Uri
import app.license.AppContextProvider
import java.io.File
import java.io.FileDescriptor
import java.io.FileOutputStream
import java.io.OutputStream
import java.io.RandomAccessFile

/**
 * Opens a Uri for writing: file Uris (or plain paths) as files, all others through the
 * ContentResolver.
 */
object UriAccess {

    private fun fileOf(uri: Uri): File? =
        uri.path?.takeIf { uri.scheme == null || uri.scheme == ContentResolver.SCHEME_FILE }?.let { File(it) }

    /**
     * The stream truncates what was there; null when the ContentResolver has no provider for the
     * Uri.
     */
    @JvmStatic
    fun openOutputStream(uri: Uri): OutputStream? {
        val file = fileOf(uri)
        return if (file != null) FileOutputStream(file) else
            AppContextProvider.context.contentResolver.openOutputStream(uri, "rwt")
    }

    /**
     * A read-write descriptor, as a muxer needs one; it stays open for the life of the process.
     */
    @JvmStatic
    fun fileDescriptor(uri: Uri): FileDescriptor? {
        val file = fileOf(uri)
        return if (file != null) RandomAccessFile(file, "rw").fd else
            AppContextProvider.context.contentResolver.openFileDescriptor(uri, "rw")?.fileDescriptor
    }
}
