/*
 * Builds one list of regular codecs on first use and caches its codec infos, so the count and
 * indexed lookups share one array.
 */
package ly.img.android.pesdk.backend.decoder.media

import android.media.MediaCodecInfo
import android.media.MediaCodecList

internal object MediaCodecListCompat {
    private val mediaCodecList: MediaCodecList by lazy {
        @Suppress("DEPRECATION")
        MediaCodecList(MediaCodecList.REGULAR_CODECS)
    }

    private val mediaCodecCache by lazy {
        mediaCodecList.codecInfos
    }

    val codecCount by lazy {
        mediaCodecCache.size
    }

    /**
     * Indexes outside 0 until codecCount throw.
     */
    operator fun get(it: Int): MediaCodecInfo {
        return mediaCodecCache[it]
    }

}
