package app.license

import ly.img.android.R

/** The images the editor shows where it has none of its own: a loading placeholder, and the default image. */
object Assets {
    @JvmField
    val placeholder = R.drawable.imgly_placeholder

    @JvmField
    val defaultImage = R.drawable.imgly_default_image
}
