package assets

import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import android.os.Parcel
import android.os.Parcelable
import typography.TypefaceHolder

/**
 * The look of a text layer: its text, alignment, font, text colour and background colour. The
 * typeface comes from the font (see [TypefaceHolder]).
 */
class TextStyle(
    var text: String,
    var align: Paint.Align,
    var font: Font,
    var textColor: Int,
    var backgroundColor: Int
) : Parcelable {

    /** The typeface of [font]. */
    val typeface: Typeface
        get() = updateTypefaceState()

    /** Loads the typeface of [font] if it is not loaded yet and returns it. */
    fun updateTypefaceState(): Typeface = TypefaceHolder(font).typeface

    constructor(parcel: Parcel) : this(
        parcel.readString() ?: "",
        Paint.Align.values()[parcel.readInt()],
        parcel.readParcelable<Font>(Font::class.java.classLoader)!!,
        parcel.readInt(),
        parcel.readInt()
    )

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(text)
        dest.writeInt(align.ordinal)
        dest.writeParcelable(font, flags)
        dest.writeInt(textColor)
        dest.writeInt(backgroundColor)
    }

    override fun describeContents() = 0

    companion object {
        /** The style of a text layer that has not been given one: empty text in the system font (a new one each time, as styles are edited in place). */
        val NO_CONFIG: TextStyle
            get() = TextStyle("", Paint.Align.LEFT, Font.SYSTEM_FONT, Color.WHITE, Color.TRANSPARENT)

        @JvmField
        val CREATOR = object : Parcelable.Creator<TextStyle> {
            override fun createFromParcel(source: Parcel) = TextStyle(source)
            override fun newArray(size: Int) = arrayOfNulls<TextStyle>(size)
        }
    }
}
