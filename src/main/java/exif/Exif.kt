package exif

import androidx.exifinterface.media.ExifInterface

object Exif {
    /** The EXIF tags the export sets on its result. */
    enum class ExifTag(val attribute: String) {
        ORIENTATION(ExifInterface.TAG_ORIENTATION)
    }
}
