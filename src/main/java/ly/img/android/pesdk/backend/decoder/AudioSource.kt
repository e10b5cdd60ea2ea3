package ly.img.android.pesdk.backend.decoder

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.MediaFormat
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import app.events.StateHandler
import app.license.AppContextProvider
import java.nio.ByteOrder

/**
 * An audio file or content Uri (or the sound of a video); metadata and format are read once and
 * kept.
 */
class AudioSource private constructor(val sourceAsUri: Uri) : Parcelable {

    class Metadata(val title: String?, val artist: String?, val cover: Bitmap?)

    class FormatInfo(val durationInNanoseconds: Long, val sampleRate: Int, val channelCount: Int) {
        val durationInSeconds: Int
            get() = (durationInNanoseconds / 1_000_000_000L).toInt()
    }

    private var metadata: Metadata? = null
    private var formatInfo: FormatInfo? = null
    private var formatFetched = false

    /**
     * Title, artist and embedded cover; fields the file does not carry are null.
     */
    @Synchronized
    fun fetchMetadata(): Metadata = metadata ?: MediaMetadataRetriever().let { retriever ->
        try {
            retriever.setDataSource(AppContextProvider.context, sourceAsUri)
            val picture = retriever.embeddedPicture
            Metadata(
                retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE),
                retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST),
                picture?.let { BitmapFactory.decodeByteArray(it, 0, it.size) }
            )
        } catch (e: RuntimeException) {
            Metadata(null, null, null)
        } finally {
            retriever.release()
        }
    }.also { metadata = it }

    /**
     * The first audio track, or null when there is none.
     */
    @Synchronized
    fun fetchFormatInfo(): FormatInfo? {
        if (formatFetched) return formatInfo
        formatInfo = readTrackFormat(sourceAsUri, "audio/")?.let { format ->
            fun int(key: String) = if (format.containsKey(key)) format.getInteger(key) else 0
            val durationInUs = if (format.containsKey(MediaFormat.KEY_DURATION)) format.getLong(MediaFormat.KEY_DURATION) else 0L
            FormatInfo(durationInUs * 1000L, int(MediaFormat.KEY_SAMPLE_RATE), int(MediaFormat.KEY_CHANNEL_COUNT))
        }
        formatFetched = true
        return formatInfo
    }

    fun hasAudio(): Boolean = fetchFormatInfo() != null

    /** Reads and keeps the metadata and format now (off the main thread), so later reads need no file access. */
    fun cacheUriIfNeeded(stateHandler: StateHandler) {
        fetchMetadata()
        fetchFormatInfo()
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeParcelable(sourceAsUri, flags)
    }

    override fun describeContents(): Int = 0

    companion object {
        /** The byte order of decoded PCM samples. */
        @JvmField
        val PCM_BYTE_ORDER: ByteOrder = ByteOrder.nativeOrder()

        @JvmStatic
        fun create(uri: Uri): AudioSource = AudioSource(uri)

        @JvmStatic
        fun create(videoSource: VideoSource): AudioSource = AudioSource(videoSource.sourceAsUri)

        @JvmField
        val CREATOR: Parcelable.Creator<AudioSource> = object : Parcelable.Creator<AudioSource> {
            override fun createFromParcel(source: Parcel) =
                AudioSource(source.readParcelable(Uri::class.java.classLoader) ?: Uri.EMPTY)

            override fun newArray(size: Int) = arrayOfNulls<AudioSource>(size)
        }
    }
}
