/*
 * Holds the editor's load settings as a parcelable settings object, relying on ImglySettings for
 * state lookup and parcel handling. Its companion exposes a shared default size, an image source
 * built from an asset, and the CREATOR that rebuilds instances through the parcel constructor.
 */
package ly.img.android.pesdk.backend.model.state

import android.os.Parcel
import android.os.Parcelable

import app.license.Assets

import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings

open class EditorLoadSettings : ImglySettings {

    private val loadSettings by lazy { getStateModel(LoadSettings::class.java) }

    private val loadState by lazy { getStateModel(LoadState::class.java) }

    constructor() : super()
    /**
     * Used by CREATOR.createFromParcel; reading the parcel is left to the superclass.
     */
    constructor(parcel: Parcel) : super(parcel)

    @Throws(CloneNotSupportedException::class)
    override fun clone(): Any {
        return super.clone()
    }

    /**
     * Returns false in every case, whatever the stored settings hold.
     */
    override fun isValid(): Boolean {
        return false
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {

        @JvmField
        var defaultSize = 64

        @JvmField
        val defaultImageSource: ImageSource = ImageSource.create(Assets.defaultImage)

        @JvmField
        val CREATOR: Parcelable.Creator<EditorLoadSettings> = object : Parcelable.Creator<EditorLoadSettings> {
            override fun createFromParcel(source: Parcel): EditorLoadSettings {
                return EditorLoadSettings(source)
            }

            override fun newArray(size: Int): Array<EditorLoadSettings?> {
                return arrayOfNulls(size)
            }
        }
    }
}
