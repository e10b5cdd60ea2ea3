package tertiarypack

import ly.img.android.R
import stickerpack.StickerPack

/** The third built-in sticker pack, featured in the video editor only. */
object StickerPackTertiary : StickerPack(
    "imgly_sticker_category_marks", R.string.imgly_sticker_category_marks,
    listOf("imgly_sticker_diamond" to R.drawable.imgly_sticker_diamond, "imgly_sticker_stripe" to R.drawable.imgly_sticker_stripe),
)
