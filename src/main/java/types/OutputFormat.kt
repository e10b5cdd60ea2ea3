package types

/** The file format of the result; AUTO follows the source. */
enum class OutputFormat(val fileExtension: String) {
    AUTO(""), IMAGE_PNG(".png"), IMAGE_JPEG(".jpg"), VIDEO_MP4(".mp4")
}
