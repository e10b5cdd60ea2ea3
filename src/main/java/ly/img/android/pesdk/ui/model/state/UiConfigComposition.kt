package ly.img.android.pesdk.ui.model.state

import android.os.Parcel
import android.os.Parcelable
import android.provider.MediaStore
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings

/**
 * The configuration of the video composition tool: whether clips can be added, whether the clip
 * strip offers its add entry, and the intent action that picks a video.
 */
class UiConfigComposition @JvmOverloads constructor(parcel: Parcel? = null) : ImglySettings(parcel) {

    /** Whether the user may add videos to the composition. */
    var canAddVideos: Boolean by SettingDelegate(
        true, Boolean::class.javaObjectType, RevertStrategy.NONE, false, arrayOf(), null, null, null, null, null
    )

    /** Whether the composition strip shows its entry that adds a clip. */
    var isLibraryEnabled: Boolean by SettingDelegate(
        true, Boolean::class.javaObjectType, RevertStrategy.NONE, false, arrayOf(), null, null, null, null, null
    )

    /** The action of the intent that picks a video (the system photo and video picker by default). */
    var intentAction: String by SettingDelegate(
        MediaStore.ACTION_PICK_IMAGES, String::class.java, RevertStrategy.NONE, false, arrayOf(), null, null, null, null, null
    )

    override fun isValid(): Boolean = false

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<UiConfigComposition> = object : Parcelable.Creator<UiConfigComposition> {
            override fun createFromParcel(source: Parcel) = UiConfigComposition(source)
            override fun newArray(size: Int) = arrayOfNulls<UiConfigComposition>(size)
        }
    }
}
