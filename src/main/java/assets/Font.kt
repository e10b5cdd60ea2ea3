package assets

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable

/**
 * A font asset: its id and where the font file is, either a path inside the app's assets
 * (e.g. "fonts/imgly_font_lobster.otf") or a Uri. With neither it stands for the system font.
 */
class Font : AssetDefinition {

    override val configType: Class<Font> get() = Font::class.java

    val assetPath: String?
    val uri: Uri?

    constructor(id: String, assetPath: String) : super(id) {
        this.assetPath = assetPath
        this.uri = null
    }

    constructor(id: String, uri: Uri) : super(id) {
        this.assetPath = null
        this.uri = uri
    }

    private constructor(id: String) : super(id) {
        assetPath = null
        uri = null
    }

    constructor(parcel: Parcel) : super(parcel) {
        assetPath = parcel.readString()
        uri = parcel.readParcelable(Uri::class.java.classLoader)
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeString(assetPath)
        dest.writeParcelable(uri, flags)
    }

    companion object {
        @JvmField
        val SYSTEM_FONT = Font("imgly_font_system")

        @JvmField
        val CREATOR: Parcelable.Creator<Font> = object : Parcelable.Creator<Font> {
            override fun createFromParcel(source: Parcel) = Font(source)
            override fun newArray(size: Int) = arrayOfNulls<Font>(size)
        }
    }
}
