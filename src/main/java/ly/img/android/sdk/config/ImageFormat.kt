package ly.img.android.sdk.config

import types.ImageExportFormat

/** The file format of an exported photo. */
enum class ImageFormat(val exportFormat: ImageExportFormat) { PNG(ImageExportFormat.PNG), JPEG(ImageExportFormat.JPEG) }
