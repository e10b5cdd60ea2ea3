/*
 * Holds the video clip lists for the video library as one persisted setting, which starts as an
 * empty DataSourceIdItemList. isFeatureEnabled checks the inherited config flags for
 * ToolType.VIDEO_LIBRARY. The Parcel constructor and CREATOR restore it.
 */
package ly.img.android.pesdk.ui.model.state

import android.os.Parcel
import android.os.Parcelable
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import ly.img.android.pesdk.ui.utils.DataSourceIdItemList
import app.license.ToolType

class UiConfigVideoLibrary @JvmOverloads constructor(parcel: Parcel? = null) : ImglySettings(parcel) {

    /**
     * Starts empty, so the library shows no clips until lists are added or the property is
     * replaced.
     */
    var videoClipListsValue by SettingDelegate(DataSourceIdItemList(), DataSourceIdItemList::class.java, RevertStrategy.PRIMITIVE, true, arrayOf(), null, null, null, null, null)

    override fun isValid(): Boolean {
        return false
    }

    /**
     * Declared final so subclasses cannot override it. The result depends only on the
     * ToolType.VIDEO_LIBRARY config flag.
     */
    final fun isFeatureEnabled(): Boolean {
        return hasConfigFlag(ToolType.VIDEO_LIBRARY)
    }

    /**
     * The video clip lists shown in the video library.
     */
    val videoClipLists
        get() = videoClipListsValue

    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any {
        return super.clone()
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<UiConfigVideoLibrary> = object : Parcelable.Creator<UiConfigVideoLibrary> {

            override fun createFromParcel(source: Parcel): UiConfigVideoLibrary {
                return UiConfigVideoLibrary(source)
            }

            override fun newArray(size: Int): Array<UiConfigVideoLibrary?> {
                return arrayOfNulls(size)
            }
        }
    }
}
