/*
 * Maps each export type to and from its lowercase, hyphenated string form, and forValue reverses
 * toValue for both constants.
 */
package ly.img.android.sdk.config

import java.io.IOException

public enum class SerializationExportType {
    FILE_URL,
    OBJECT;

    public fun toValue(): String {
        return when (this) {
            FILE_URL -> "file-url"
            OBJECT -> "object"
        }
    }

    public companion object {
        @JvmStatic
        @Throws(IOException::class)
        public fun forValue(`value`: String): SerializationExportType {
            if (value == "file-url") {
                return FILE_URL
            }
            if (value == "object") {
                return OBJECT
            }
            // Any other string, including one that differs only in case, throws IOException
            // instead of returning a default.
            throw IOException("Cannot deserialize SerializationExportType")
        }
    }
}
