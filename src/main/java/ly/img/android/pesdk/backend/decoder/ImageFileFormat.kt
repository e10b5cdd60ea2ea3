package ly.img.android.pesdk.backend.decoder

import java.io.IOException
import java.io.InputStream

/**
 * The file format of an image source, told by the first bytes of its data.
 */
enum class ImageFileFormat {
    PNG,
    JPEG,
    GIF,
    WEBP,
    UNSUPPORTED;

    companion object {
        /**
         * Reads the signature at the start of the stream and closes it; an unreadable stream is
         * UNSUPPORTED.
         */
        @JvmStatic
        fun fromStream(stream: InputStream): ImageFileFormat {
            val head = ByteArray(12)
            var length = 0
            try {
                stream.use {
                    while (length < head.size) {
                        val read = it.read(head, length, head.size - length)
                        if (read < 0) break
                        length += read
                    }
                }
            } catch (e: IOException) {
                return UNSUPPORTED
            }
            fun startsWith(offset: Int, vararg bytes: Int) =
                length >= offset + bytes.size && bytes.indices.all { head[offset + it] == bytes[it].toByte() }
            return when {
                startsWith(0, 0x89, 'P'.code, 'N'.code, 'G'.code, 0x0D, 0x0A, 0x1A, 0x0A) -> PNG
                startsWith(0, 0xFF, 0xD8, 0xFF) -> JPEG
                startsWith(0, 'G'.code, 'I'.code, 'F'.code, '8'.code) -> GIF
                startsWith(0, 'R'.code, 'I'.code, 'F'.code, 'F'.code) && startsWith(8, 'W'.code, 'E'.code, 'B'.code, 'P'.code) -> WEBP
                else -> UNSUPPORTED
            }
        }
    }
}
