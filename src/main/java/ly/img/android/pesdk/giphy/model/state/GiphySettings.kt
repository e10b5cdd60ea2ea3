/*
 * Holds the Giphy sticker library's settings as delegated properties of an ImglySettings, each
 * with the default passed first to its SettingDelegate. The parcel constructor, with
 * @JvmOverloads, also gives Java a no-argument constructor. CREATOR rebuilds an instance by
 * handing a Parcel to that same constructor.
 */
package ly.img.android.pesdk.giphy.model.state

import android.os.Parcel
import android.os.Parcelable
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings

/**
 * The Giphy sticker library: the API key (without one the library makes no request), the language
 * and country of the results, the grid's cell aspect ratio and column count, and the last search.
 */
class GiphySettings @JvmOverloads constructor(parcel: Parcel? = null) : ImglySettings(parcel) {

    var apiKey: String? by SettingDelegate(null, String::class.java, RevertStrategy.NONE, false, arrayOf(), null, null, null, null, null)

    /**
     * The content rating of the results is null unless set, like the key, language and country.
     */
    var rating: String? by SettingDelegate(null, String::class.java, RevertStrategy.NONE, false, arrayOf(), null, null, null, null, null)

    var language: String? by SettingDelegate(null, String::class.java, RevertStrategy.NONE, false, arrayOf(), null, null, null, null, null)

    var country: String? by SettingDelegate(null, String::class.java, RevertStrategy.NONE, false, arrayOf(), null, null, null, null, null)

    /**
     * The grid starts with a cell aspect ratio of 1 and five columns.
     */
    var cellAspectRatio: Float by SettingDelegate(1f, Float::class.javaObjectType, RevertStrategy.NONE, false, arrayOf(), null, null, null, null, null)

    var columnCount: Int by SettingDelegate(5, Int::class.javaObjectType, RevertStrategy.NONE, false, arrayOf(), null, null, null, null, null)

    var searchQuery: String by SettingDelegate("", String::class.java, RevertStrategy.NONE, false, arrayOf(), null, null, null, null, null)

    /**
     * Widened to public so that code outside the class hierarchy can call it; the copying itself
     * is left to ImglySettings.
     */
    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any = super.clone()

    companion object {
        // @JvmField exposes CREATOR as a static field of the class, where Android's Parcelable
        // framework looks it up by that name.
        @JvmField
        val CREATOR = object : Parcelable.Creator<GiphySettings> {
            override fun createFromParcel(source: Parcel) = GiphySettings(source)
            override fun newArray(size: Int) = arrayOfNulls<GiphySettings>(size)
        }
    }
}
