package types

/** When the editor renders its result on accept. */
enum class OutputMode {
    EXPORT_ALWAYS,
    /** Only when some setting changes the picture; otherwise the source is the result. */
    EXPORT_IF_NECESSARY,
    EXPORT_ONLY_SETTINGS_LIST
}
