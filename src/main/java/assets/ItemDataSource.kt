package assets

import android.os.Parcel
import android.os.Parcelable
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.utils.ImageDataUtils

/**
 * A sticker asset: its image and which options the sticker tool offers for it. A sticker that is
 * one variant of an ItemDataSourceList carries the list's id as parentId.
 */
open class ItemDataSource : AssetDefinition {

    enum class StickerOptionMode { COLORIZED_STICKER, SOLID_STICKER, ADJUSTMENT_OPTIONS, NO_OPTIONS }

    override val configType: Class<out AssetDefinition> get() = ItemDataSource::class.java

    val imageSource: ImageSource
    val optionMode: StickerOptionMode
    var parentId: String? = null

    /** Data a saved edit keeps with the sticker (e.g. a smart sticker's settings); not parcelled. */
    var metadata: Map<String, String> = emptyMap()
        private set

    /** Without an option mode the sticker gets the one configured for personal stickers. */
    @JvmOverloads
    constructor(id: String, imageSource: ImageSource, optionMode: StickerOptionMode = personalStickerOptionMode) : super(id) {
        this.imageSource = imageSource
        this.optionMode = optionMode
    }

    constructor(parcel: Parcel) : super(parcel) {
        imageSource = parcel.readParcelable(ImageSource::class.java.classLoader)!!
        optionMode = StickerOptionMode.values()[parcel.readInt()]
        parentId = parcel.readString()
    }

    /** How many variants the sticker has; ImageStickerLayerSettings steps through them. */
    open fun variantCount() = 1

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeParcelable(imageSource, flags)
        dest.writeInt(optionMode.ordinal)
        dest.writeString(parentId)
    }

    companion object {
        /** A sticker made from base64 image data, as a saved edit embeds it. */
        @JvmStatic
        fun create(id: String, data: String) = ItemDataSource(id, ImageSource.create(ImageDataUtils.decode(data)))

        /** A copy of [source] (of its own class) that carries [metadata]. */
        @JvmStatic
        fun withMetadata(source: ItemDataSource, metadata: Map<String, String>): ItemDataSource {
            val parcel = Parcel.obtain()
            try {
                parcel.writeParcelable(source, 0)
                parcel.setDataPosition(0)
                return parcel.readParcelable<ItemDataSource>(source.javaClass.classLoader)!!.also { it.metadata = metadata }
            } finally {
                parcel.recycle()
            }
        }

        /** Set from the host configuration (sticker tint mode of personal stickers). */
        @JvmStatic
        var personalStickerOptionMode = StickerOptionMode.ADJUSTMENT_OPTIONS

        @JvmField
        val CREATOR: Parcelable.Creator<ItemDataSource> = object : Parcelable.Creator<ItemDataSource> {
            override fun createFromParcel(source: Parcel) = ItemDataSource(source)
            override fun newArray(size: Int) = arrayOfNulls<ItemDataSource>(size)
        }
    }
}
