package ly.img.android.sdk.config

/** One named colour of a tool's colour list. */
class ColorPalette {
    var name: String? = null
    var color: Color? = null
}
