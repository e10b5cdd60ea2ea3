package app.sticker

import androidx.fragment.app.Fragment

/**
 * A sticker library shown inside the sticker selection: it hands the picked sticker to its
 * [StickerSelectedListener] and is told by [onClosed] when it is closed.
 */
abstract class StickerFragment : Fragment() {

    private var listener = StickerSelectedListener { }

    fun getStickerSelectedListener() = listener

    fun setStickerSelectedListener(listener: StickerSelectedListener) {
        this.listener = listener
    }

    open fun onClosed() {}
}
