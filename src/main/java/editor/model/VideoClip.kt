/*
 * Describes a clip of a video source bounded by a start time and an end time, and makes it
 * Parcelable. The Parcel constructor reads the source, start and end in the order writeToParcel
 * writes them, and CREATOR calls it to rebuild clips.
 */
package editor.model

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import ly.img.android.pesdk.backend.decoder.VideoSource

/**
 * All three properties are open, so subclasses may override them, but CREATOR always rebuilds a
 * plain VideoClip.
 */
open class VideoClip(
    open val source: VideoSource,
    open var startTime: Long = 0,
    open var endTime: Long = -1,
) : Parcelable {

    /**
     * Create a new video clip with the given uri.
     */
    constructor(uri: Uri,
                startTime: Long = 0,
                endTime: Long = -1
    ) : this(
        source = VideoSource.create(uri),
        startTime = startTime,
        endTime = endTime
    )

    @Suppress("unused")
    constructor(parcel: Parcel) : this(
        source = parcel.readParcelable<VideoSource>(VideoSource::class.java.classLoader)!!,
        startTime = parcel.readLong(),
        endTime = parcel.readLong()
    )

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(source, flags)
        parcel.writeLong(startTime)
        parcel.writeLong(endTime)
    }


    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<VideoClip> = object : Parcelable.Creator<VideoClip> {
            override fun createFromParcel(parcel: Parcel): VideoClip {
                return VideoClip(parcel)
            }

            override fun newArray(size: Int): Array<VideoClip?> {
                return arrayOfNulls(size)
            }
        }
    }
}
