package ly.img.android.sdk.config

/** How an exported photo is handed back: as a file Uri, or as a data URL. */
enum class ImageExportType { FILE_URL, DATA_URL }
