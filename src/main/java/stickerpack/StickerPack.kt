package stickerpack

import androidx.annotation.StringRes
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.ui.panels.item.ImageSourceItem
import ly.img.android.pesdk.ui.panels.item.ListOptionItem

/**
 * A built-in sticker pack: one sticker category and its stickers, each a drawable (placeholder
 * shapes, see res/drawable-nodpi) listed under its id.
 */
open class StickerPack(
    private val categoryId: String,
    @StringRes private val name: Int,
    private val stickers: List<Pair<String, Int>>,
) {
    /** The pack's stickers, by id. */
    fun getStickerPack(): List<ImageSourceItem> = stickers.map { (id, drawable) -> ImageSourceItem(id, "", ImageSource.create(drawable)) }

    /** The pack's category, shown with its first sticker. */
    fun getStickerPackItem(): ListOptionItem = getStickerPack().let { ListOptionItem(categoryId, name, it.first().thumbnailSource, it) }
}
