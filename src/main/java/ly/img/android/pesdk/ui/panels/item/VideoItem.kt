/*
 * Wraps a single VideoSource as a selectable list entry with the video layout. When no identifier
 * or thumbnail is given, the item makes its own: a random identifier and a thumbnail taken from
 * the video itself. The video is parcelled after the parent's fields, and it is exposed under two
 * property names.
 */
package ly.img.android.pesdk.ui.panels.item

import android.os.Parcel
import android.os.Parcelable
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.decoder.VideoSource
import res.ItemLayouts as LayoutIds
import java.util.UUID

/**
 * Represents a single video
 */
open class VideoItem : IdentifiedItem {

    /**
     * The video object that is represented by this item
     */
    val video: VideoSource

    /**
     * A null identifier becomes a random UUID string, so two items built with null identifiers get
     * different identifiers. A null source falls back to ImageSource.create(videoSource), and the
     * title is null.
     */
    constructor(identifier: String?, videoSource: VideoSource, source: ImageSource?) : super(
            identifier ?: UUID.randomUUID().toString(), null,
            source ?: ImageSource.create(videoSource)
    ) {
        video = videoSource
    }
    constructor(parcel: Parcel) : super(parcel) {
        // Uses VideoSource's class loader to unparcel; a null value in the parcel makes the !!
        // assertion throw.
        video = parcel.readParcelable<VideoSource>(VideoSource::class.java.classLoader)!!
    }

    override fun describeContents() = 0

    override fun getLayout() = LayoutIds.video

    override fun isSelectable() = true

    /**
     * Returns the same object as video under a second name.
     */
    val videoSource get() = video

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        // Written after the parent's fields, in the order the parcel constructor reads them.
        dest.writeParcelable(video, flags)
    }


    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<VideoItem> = object : Parcelable.Creator<VideoItem> {
            override fun createFromParcel(source: Parcel) = VideoItem(source)
            override fun newArray(size: Int) = arrayOfNulls<VideoItem>(size)
        }
    }
}
