package types

/** The photo formats a host can ask for. */
enum class ImageExportFormat(val outputFormat: OutputFormat) {
    AUTO(OutputFormat.AUTO), PNG(OutputFormat.IMAGE_PNG), JPEG(OutputFormat.IMAGE_JPEG)
}
