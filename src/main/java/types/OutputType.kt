package types

/** Where the result is written: a temporary file, a new gallery entry, or a Uri the host gave. */
enum class OutputType {
    TEMP, GALLERY_URI, USER_URI
}
