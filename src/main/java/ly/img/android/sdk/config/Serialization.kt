/*
 * Holds export options for serialization: the flags and filename start as null, and exportType
 * starts as FILE_URL.
 */
package ly.img.android.sdk.config

public class Serialization {
    public var embedSourceImage: Boolean? = null

    public var enabled: Boolean? = null

    public var exportType: SerializationExportType = SerializationExportType.FILE_URL

    public var filename: String? = null
}
