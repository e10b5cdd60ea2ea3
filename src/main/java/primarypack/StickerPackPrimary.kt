package primarypack

import ly.img.android.R
import stickerpack.StickerPack

/** The first built-in sticker pack. */
object StickerPackPrimary : StickerPack(
    "imgly_sticker_category_shapes", R.string.imgly_sticker_category_shapes,
    listOf("imgly_sticker_disc" to R.drawable.imgly_sticker_disc, "imgly_sticker_square" to R.drawable.imgly_sticker_square),
)
