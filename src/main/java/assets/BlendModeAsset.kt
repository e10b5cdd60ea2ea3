package assets

import android.os.Parcel
import android.os.Parcelable
import blending.BlendMode

/** A blend mode as an asset, so a saved edit can name it: its id is the mode's name in lower case. */
class BlendModeAsset : AssetDefinition {

    private val mode: BlendMode

    override val configType: Class<out AssetDefinition> get() = BlendModeAsset::class.java

    constructor(mode: BlendMode) : super(mode.name.lowercase()) {
        this.mode = mode
    }

    constructor(parcel: Parcel) : super(parcel) {
        mode = BlendMode.values()[parcel.readInt()]
    }

    fun blendMode() = mode

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeInt(mode.ordinal)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<BlendModeAsset> = object : Parcelable.Creator<BlendModeAsset> {
            override fun createFromParcel(source: Parcel) = BlendModeAsset(source)
            override fun newArray(size: Int) = arrayOfNulls<BlendModeAsset>(size)
        }
    }
}
