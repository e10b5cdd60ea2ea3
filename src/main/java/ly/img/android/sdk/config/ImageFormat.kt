package ly.img.android.sdk.config

import java.io.IOException
import types.ImageExportFormat

/** The file format of an exported photo. */
enum class ImageFormat(val value: String, val exportFormat: ImageExportFormat) {
    PNG("image/png", ImageExportFormat.PNG),
    JPEG("image/jpeg", ImageExportFormat.JPEG);

    fun toValue(): String = value

    companion object {
        @JvmStatic
        @Throws(IOException::class)
        fun forValue(value: String): ImageFormat =
            values().firstOrNull { it.value == value } ?: throw IOException("Cannot deserialize ImageFormat")
    }
}
