package secondarypack

import ly.img.android.R
import stickerpack.StickerPack

/** The second built-in sticker pack. */
object StickerPackSecondary : StickerPack(
    "imgly_sticker_category_signs", R.string.imgly_sticker_category_signs,
    listOf("imgly_sticker_triangle" to R.drawable.imgly_sticker_triangle, "imgly_sticker_ring" to R.drawable.imgly_sticker_ring),
)
