package types

/** The file format of the result; AUTO follows the source. */
enum class OutputFormat {
    AUTO, IMAGE_PNG, IMAGE_JPEG, VIDEO_MP4
}
