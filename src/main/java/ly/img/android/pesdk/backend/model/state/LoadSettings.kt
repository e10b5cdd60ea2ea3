package ly.img.android.pesdk.backend.model.state

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings

/**
 * This [ImglySettings] holds the [Uri] of the source to load.
 */
open class LoadSettings : ImglySettings {

    /**
     * Null means there is nothing to load; LoadState then marks the source as BROKEN.
     */
    var source: Uri? by SettingDelegate(
        null, Uri::class.java, RevertStrategy.PRIMITIVE, false, arrayOf("LoadSettings.SOURCE"), null, null, null, null, null
    )

    /**
     * Create a new settings object.
     */
    constructor()

    /**
     * Creates an new settings object.
     */
    constructor(parcel: Parcel) : super(parcel)

    override fun isValid(): Boolean {
        return false
    }

    @Throws(CloneNotSupportedException::class)
    override fun clone(): Any {
        return super.clone()
    }

    companion object {
        /**
         * Creates a composition video Uri with the given size and frame rate.
         */
        fun createCompositionUri(width: Int, height: Int, framesPerSecond: Int): Uri {
            return Uri.parse("VESDK://composition_video?width=$width&height=$height&fps=$framesPerSecond")
        }

        @JvmField
        val CREATOR = object : Parcelable.Creator<LoadSettings> {
            override fun createFromParcel(source: Parcel) = LoadSettings(source)
            override fun newArray(size: Int): Array<LoadSettings?> = arrayOfNulls(size)
        }
    }
}
