/*
 * Stores the selected theme as a style resource id in a single setting, with 0 as the default.
 * CREATOR rebuilds it from a Parcel, and clone delegates to ImglySettings.
 */
package ly.img.android.pesdk.ui.model.state

import android.os.Parcel
import android.os.Parcelable
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings

/**
 * State object to change the theme.
 */
class UiConfigTheme : ImglySettings {
    /**
     * The no-argument form starts from the declared default.
     */
    constructor() : super()

    /**
     * Restores the stored values from a Parcel.
     */
    constructor(parcel: Parcel) : super(parcel)

    /**
     * theme id. e.g. R.style.MyTheme_DarkFilter
     */
    var theme: Int by SettingDelegate(0, Int::class.javaObjectType, RevertStrategy.NONE, false, arrayOf(), null, null, null, null, null)

    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any {
        return super.clone()
    }


    companion object {
        /**
         * Exposed as a static field because Android looks up Parcelable creators by the name
         * CREATOR.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<UiConfigTheme> = object : Parcelable.Creator<UiConfigTheme> {

            override fun createFromParcel(source: Parcel): UiConfigTheme {
                return UiConfigTheme(source)
            }

            override fun newArray(size: Int): Array<UiConfigTheme?> {
                return arrayOfNulls(size)
            }
        }
    }
}
