/*
 * Describes an audio track asset and its display data, with Parcelable support. Explicitly given
 * title, artist, duration and cover take precedence. Otherwise the fetch methods read the audio
 * source's metadata or format info when the companion flags allow it, and fall back to an empty
 * string, -1 or null. Constructors without an id build one from a fixed prefix plus a random UUID.
 * createTemporaryAsset builds an asset and then flags it as temporary against the given lookup.
 */
package ly.img.android.pesdk.backend.model.config

import android.graphics.Bitmap
import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import assets.AssetDefinition
import editor.model.AssetLookup
import extensions.nullOnEmpty
import ly.img.android.pesdk.backend.decoder.AudioSource
import ly.img.android.pesdk.backend.decoder.ImageSource
import java.util.UUID

@Keep
class AudioTrackAsset : AssetDefinition {

    override val configType: Class<AudioTrackAsset> = AudioTrackAsset::class.java

    /**
     * A value of zero or below counts as unknown, so fetchDuration then consults the source's
     * format info.
     */
    private var durationInSeconds: Int = -1
    val audioSource: AudioSource
    var title: String?
    var artist: String?
    private var cover: ImageSource?

    @JvmOverloads
    constructor(
        id: String,
        audioSource: AudioSource,
        title: String? = null,
        artist: String? = null,
        durationInSeconds: Int = -1,
        cover: ImageSource? = null
    ) : super(id) {
        this.audioSource = audioSource
        this.title = title
        this.artist = artist
        this.durationInSeconds = durationInSeconds
        this.cover = cover
    }

    @JvmOverloads
    constructor(
        audioSource: AudioSource,
        title: String? = null,
        artist: String? = null,
        durationInSeconds: Int = -1,
        cover: ImageSource? = null
    ) : this(
        "imgly_audio_unknown_" + UUID.randomUUID(), audioSource, title,
        artist, durationInSeconds, cover
    )

    constructor(parcel: Parcel) : super(parcel) {
        // Must read in the same order writeToParcel writes, after the superclass fields. A null
        // audio source fails here at the !! check.
        audioSource = parcel.readParcelable(AudioSource::class.java.classLoader)!!
        title = parcel.readString()
        artist = parcel.readString()
        durationInSeconds = parcel.readInt()
        cover = parcel.readParcelable(ImageSource::class.java.classLoader)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<AudioTrackAsset> = object :
            Parcelable.Creator<AudioTrackAsset> {
            override fun createFromParcel(source: Parcel): AudioTrackAsset {
                return AudioTrackAsset(source)
            }

            override fun newArray(size: Int): Array<AudioTrackAsset?> {
                return arrayOfNulls(size)
            }
        }

        /**
         * Global switches shared by every instance. fetchTitle, fetchArtist and fetchDuration read
         * FETCH_ARTISTS_FROM_METADATA, while fetchCoverImageSource reads
         * FETCH_THUMBNAIL_FROM_METADATA.
         */
        @JvmField
        var FETCH_ARTISTS_FROM_METADATA = true
        @JvmField
        var FETCH_THUMBNAIL_FROM_METADATA = true

        @JvmStatic
        fun createTemporaryAsset(
            assetLookup: AssetLookup?,
            id: String,
            audioSource: AudioSource,
            title: String?,
            artist: String?,
            durationInSeconds: Int,
            cover: ImageSource?
        ): AudioTrackAsset {
            val asset = AudioTrackAsset(id, audioSource, title, artist, durationInSeconds, cover)
            asset.flagAsTemporary(assetLookup)
            return asset
        }

        @JvmStatic
        fun createTemporaryAsset(
            assetLookup: AssetLookup?,
            audioSource: AudioSource,
            title: String?,
            artist: String?,
            durationInSeconds: Int,
            cover: ImageSource?
        ): AudioTrackAsset {
            // Each call without an id gets a fresh random id, so two calls with the same source
            // produce assets with different ids.
            return createTemporaryAsset(
                assetLookup, "imgly_audio_unknown_" + UUID.randomUUID(), audioSource, title,
                artist, durationInSeconds, cover
            )
        }
    }

    /**
     * A non-null stored artist wins, even an empty one. Otherwise the metadata artist passes
     * through nullOnEmpty, and a null result becomes the empty string.
     */
    fun fetchArtist(): String = artist ?: (if (FETCH_ARTISTS_FROM_METADATA) {
        audioSource.fetchMetadata().artist.nullOnEmpty(this::artist)
    } else {
        null
    }) ?: ""

    fun fetchCover(): Bitmap? = fetchCoverImageSource()?.getBitmap()

    /**
     * The audio source is wrapped as an ImageSource only when its metadata reports a cover.
     * Without a cover the chain yields null before nullOnEmpty is applied.
     */
    fun fetchCoverImageSource(): ImageSource? = cover ?: if (FETCH_THUMBNAIL_FROM_METADATA) {
        audioSource
            .takeIf { it.fetchMetadata().cover != null }
            ?.let { ImageSource.create(it) }
            .nullOnEmpty(this::cover)
    } else {
        null
    }

    /**
     * For example, a stored -1 falls through to the format info. If there is no format info, the
     * value is -1 before nullOnEmpty is applied, and -1 is also returned when the flag is off.
     */
    fun fetchDuration(): Int = durationInSeconds.takeIf { it > 0 } ?: if (FETCH_ARTISTS_FROM_METADATA) {
        (audioSource.fetchFormatInfo()?.durationInSeconds ?: -1).nullOnEmpty(this::durationInSeconds)
    } else {
        -1
    }

    /**
     * Same precedence as fetchArtist: a stored title, then metadata when the flag is on, then the
     * empty string.
     */
    fun fetchTitle(): String = title ?: (if (FETCH_ARTISTS_FROM_METADATA) {
        audioSource.fetchMetadata().title.nullOnEmpty(this::title)
    } else {
        null
    }) ?: ""

    /**
     * Writes the superclass fields first, then these fields in the exact order the Parcel
     * constructor reads them. The cover may be written as null.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeParcelable(audioSource, flags)
        dest.writeString(title)
        dest.writeString(artist)
        dest.writeInt(durationInSeconds)
        dest.writeParcelable(cover, flags)
    }

    override fun describeContents(): Int {
        return 0
    }
}
