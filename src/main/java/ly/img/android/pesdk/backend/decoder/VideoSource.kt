package ly.img.android.pesdk.backend.decoder

import android.media.MediaExtractor
import android.media.MediaFormat
import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import app.license.AppContextProvider
import editor.model.ImageSize
import java.io.IOException
import kotlin.math.roundToInt
import kotlin.math.roundToLong

/**
 * A video file or content Uri; its format is read once with MediaExtractor and kept.
 */
class VideoSource private constructor(val sourceAsUri: Uri) : Parcelable {

    enum class SOURCE_TYPE {
        EMPTY,
        URI
    }

    val sourceType: SOURCE_TYPE
        get() = if (sourceAsUri == Uri.EMPTY) SOURCE_TYPE.EMPTY else SOURCE_TYPE.URI

    /**
     * The first video track of the source.
     *
     * @param width   the stored width, before the rotation
     * @param height  the stored height, before the rotation
     * @param rotation the rotation to show the frames upright, in degrees
     */
    class FormatInfo(
        val width: Int,
        val height: Int,
        val rotation: Int,
        val durationInNano: Long,
        val frameRate: Int
    ) {
        /** The size as shown, width and height swapped for a quarter turn. */
        val rotatedSize: ImageSize
            get() = ImageSize(width, height, rotation)
    }

    private var formatInfo: FormatInfo? = null

    /** The image that stands for the video in lists: its source, as an image source. */
    fun getThumbnailImageSource(): ImageSource = ImageSource.create(this)

    /**
     * Returns null when the source has no readable video track.
     */
    @Synchronized
    fun fetchFormatInfo(): FormatInfo? {
        formatInfo?.let { return it }
        if (sourceType == SOURCE_TYPE.EMPTY) return null
        val format = readTrackFormat(sourceAsUri, "video/") ?: return null
        fun int(key: String) = if (format.containsKey(key)) format.getInteger(key) else 0
        val durationInUs = if (format.containsKey(MediaFormat.KEY_DURATION)) format.getLong(MediaFormat.KEY_DURATION) else 0L
        return FormatInfo(
            width = int(MediaFormat.KEY_WIDTH),
            height = int(MediaFormat.KEY_HEIGHT),
            rotation = int(MediaFormat.KEY_ROTATION),
            durationInNano = durationInUs * 1000L,
            frameRate = int(MediaFormat.KEY_FRAME_RATE)
        ).also { formatInfo = it }
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeParcelable(sourceAsUri, flags)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmStatic
        fun create(uri: Uri): VideoSource = VideoSource(uri)

        /** The start time of frame [frame] at [frameRate] frames per second. */
        @JvmStatic
        fun framesDurationInNano(frame: Int, frameRate: Double): Long = (frame * 1_000_000_000.0 / frameRate).roundToLong()

        /** The frame shown at [durationInNano]. */
        @JvmStatic
        fun durationInNanoToFrame(durationInNano: Long, frameRate: Double): Int = (durationInNano * frameRate / 1_000_000_000.0).toInt()

        /** The start time of the frame nearest to [durationInNano]. */
        @JvmStatic
        fun durationSnapToFrame(durationInNano: Long, frameRate: Double): Long =
            framesDurationInNano((durationInNano * frameRate / 1_000_000_000.0).roundToInt(), frameRate)

        @JvmField
        val CREATOR: Parcelable.Creator<VideoSource> = object : Parcelable.Creator<VideoSource> {
            override fun createFromParcel(source: Parcel) =
                VideoSource(source.readParcelable(Uri::class.java.classLoader) ?: Uri.EMPTY)

            override fun newArray(size: Int) = arrayOfNulls<VideoSource>(size)
        }
    }
}

/**
 * The format of the first track whose mime type starts with [mimePrefix] ("video/", "audio/"),
 * or null when the Uri can't be read or has no such track.
 */
internal fun readTrackFormat(uri: Uri, mimePrefix: String): MediaFormat? {
    val extractor = MediaExtractor()
    try {
        extractor.setDataSource(AppContextProvider.context, uri, null)
        return (0 until extractor.trackCount).map { extractor.getTrackFormat(it) }
            .firstOrNull { it.getString(MediaFormat.KEY_MIME)?.startsWith(mimePrefix) == true }
    } catch (e: IOException) {
        return null
    } catch (e: IllegalArgumentException) {
        return null
    } finally {
        extractor.release()
    }
}
