package exif

import androidx.exifinterface.media.ExifInterface
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.InputStream
import java.io.OutputStream
import java.io.Serializable

/**
 * How the EXIF data of the source reaches the exported JPEG: its EXIF segment is carried over,
 * with the tags set here replacing the source's values.
 */
abstract class ExifMode : Serializable {
    private val tags = LinkedHashMap<String, String>()

    fun setTag(tag: Exif.ExifTag, value: Int) {
        tags[tag.attribute] = value.toString()
    }

    /**
     * Writes [jpeg] to [output] with the EXIF segment of [source] (if it has one) and the tags set
     * here; [closeOutput] closes [output] afterwards.
     */
    fun writeExif(source: InputStream?, jpeg: InputStream, output: OutputStream?, closeOutput: Boolean) {
        val image = jpeg.readBytes()
        val exifSegment = source?.readBytes()?.let { findExifSegment(it) }
        val file = File.createTempFile("export", ".jpg")
        try {
            file.outputStream().use { out ->
                if (exifSegment != null && isJpeg(image)) {
                    out.write(image, 0, 2)
                    out.write(exifSegment)
                    out.write(image, 2, image.size - 2)
                } else {
                    out.write(image)
                }
            }
            if (tags.isNotEmpty() && isJpeg(image)) {
                ExifInterface(file).apply {
                    tags.forEach { (name, value) -> setAttribute(name, value) }
                    saveAttributes()
                }
            }
            output?.write(file.readBytes())
        } finally {
            file.delete()
            if (closeOutput) output?.close()
        }
    }

    private fun isJpeg(bytes: ByteArray) = bytes.size > 2 && bytes[0] == 0xFF.toByte() && bytes[1] == 0xD8.toByte()

    /** The APP1 "Exif" segment of a JPEG, marker included, or null. */
    private fun findExifSegment(bytes: ByteArray): ByteArray? {
        if (!isJpeg(bytes)) return null
        var pos = 2
        while (pos + 4 <= bytes.size && bytes[pos] == 0xFF.toByte()) {
            val marker = bytes[pos + 1].toInt() and 0xFF
            if (marker == 0xDA || marker == 0xD9) return null
            val length = ((bytes[pos + 2].toInt() and 0xFF) shl 8) or (bytes[pos + 3].toInt() and 0xFF)
            if (marker == 0xE1 && pos + 10 <= bytes.size && String(bytes, pos + 4, 4, Charsets.US_ASCII) == "Exif") {
                return ByteArrayOutputStream().apply { write(bytes, pos, minOf(length + 2, bytes.size - pos)) }.toByteArray()
            }
            pos += length + 2
        }
        return null
    }
}
