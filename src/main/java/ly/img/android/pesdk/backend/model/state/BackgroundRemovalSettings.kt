/*
 * Holds one history-tracked flag, off by default, saying whether the image's background is
 * removed; a change to it sends BackgroundRemovalSettings.REMOVE_BACKGROUND. CREATOR rebuilds an
 * instance by handing the Parcel to the constructor.
 */
package ly.img.android.pesdk.backend.model.state

import android.os.Parcel
import android.os.Parcelable
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings

/**
 * Whether the background of the image is removed; the main menu toggles it and shows its state.
 */
open class BackgroundRemovalSettings @JvmOverloads constructor(parcel: Parcel? = null) : ImglySettings(parcel) {

    var removeBackground: Boolean by Setting(
        false, RevertStrategy.PRIMITIVE, arrayOf("BackgroundRemovalSettings.REMOVE_BACKGROUND")
    )

    /**
     * Flips the flag through its delegate, so each toggle is one change, snapshotted by reference
     * as a primitive.
     */
    fun toggleRemoveBackground() {
        removeBackground = !removeBackground
    }

    override fun clone(): Any = super.clone()

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<BackgroundRemovalSettings> = object : Parcelable.Creator<BackgroundRemovalSettings> {
            override fun createFromParcel(source: Parcel) = BackgroundRemovalSettings(source)
            override fun newArray(size: Int) = arrayOfNulls<BackgroundRemovalSettings>(size)
        }
    }
}
