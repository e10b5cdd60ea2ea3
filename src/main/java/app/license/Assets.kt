package app.license

import ly.img.android.R

/** Drawables the editor falls back to. */
object Assets {
    /** Shown where an image can not be had. */
    @JvmField
    val placeholder = R.drawable.imgly_placeholder
}
