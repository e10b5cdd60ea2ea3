package drawables

import ly.img.android.R

/**
 * Colours of the drawn editor controls, and the ornaments of the text designs' decorated rows.
 */
object DrawableResources {
    /** The colour of the range handles of a text design. */
    const val DEFAULT: Int = 0xFFFFFFFF.toInt()

    val asset_decorative_03 = R.drawable.imgly_text_design_asset_decorative_03
    val asset_decorative_04 = R.drawable.imgly_text_design_asset_decorative_04
    val asset_decorative_07 = R.drawable.imgly_text_design_asset_decorative_07
    val asset_decorative_08 = R.drawable.imgly_text_design_asset_decorative_08
}
