package app.sticker

import ly.img.android.pesdk.backend.decoder.ImageSource

/** Takes the sticker that a sticker library picked. */
fun interface StickerSelectedListener {
    fun onStickerSelected(sticker: ImageSource)
}
