package ly.img.android.sdk.config

import java.io.IOException

/** How an exported photo is handed back: as a file Uri, or as a data URL. */
enum class ImageExportType(val value: String) {
    FILE_URL("file-url"),
    DATA_URL("data-url");

    fun toValue(): String = value

    companion object {
        @JvmStatic
        @Throws(IOException::class)
        fun forValue(value: String): ImageExportType =
            values().firstOrNull { it.value == value } ?: throw IOException("Cannot deserialize ImageExportType")
    }
}
