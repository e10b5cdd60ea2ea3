/*
 * Renders text as a single centered block over one of four badge images, and reuses
 * MaskedObviLix's RowType data and parcel handling. A BanderolePicker fed by BadgeRowsProvider,
 * which returns the presets list below, chooses the badge. A RandomBoolean supplies the image
 * mode. Both are registered on listeners after the attributes MaskedObviLix declares, because
 * superclass properties initialize first.
 */
package obvilix

import android.graphics.Paint
import android.os.Parcel
import android.os.Parcelable
import attributes.LineAttributes
import line.LineLayout
import picker.BanderolePicker
import picker.RandomBoolean
import picker.addListener
import wordlist.WordList
import text.layout.AlignedTextBlock

/**
 * Render the content composed in a rectangle type image.
 */
public open class MaskedBadgeObviLix : MaskedObviLix {

    private val rowTypeAttribute =
            addListener(BanderolePicker(BadgeRowsProvider), listeners)

    private val insets3 = addListener(RandomBoolean(), listeners)


    /**
     * Replaces the base createLine without calling it: alignment is forced to CENTER whatever
     * alignmentAttribute holds, the image takes 0.9 of the height instead of 0.7, and the height
     * is always maxHeight, so these lines do not depend on isFittingEnabled.
     */
    override fun createLine(
            words: WordList,
            index: Int,
            imageHeight: Float,
            lineAttributes: LineAttributes
    ): LineLayout {
        val rowType = rowTypeAttribute.current
        lineAttributes.textAlign = Paint.Align.CENTER
        return AlignedTextBlock(
                words = words,
                imageHeight = imageHeight,
                lineAttributes = lineAttributes,
                image = rowType.image,
                relativeInsets = rowType.scaleRelativeInsets(imageHeight),
                capInsets = rowType.capInsets,
                -1,
                imageHeightRatio = 0.9f,
        ).apply {
            lineSize.height = lineSize.maxHeight
            setImageMode(insets3.current)
        }
    }

    public companion object {
        /**
         * String constant to use as a unique stable name
         */
        public const val badgeName: String = "imgly_text_design_masked_badge"

        internal val fonts7 = listOf(
                "imgly_font_outfit_bold",
        )

        @JvmField
        val CREATOR: Parcelable.Creator<MaskedBadgeObviLix> =
                object : Parcelable.Creator<MaskedBadgeObviLix> {
                    override fun createFromParcel(source: Parcel): MaskedBadgeObviLix =
                            MaskedBadgeObviLix(source)

                    override fun newArray(size: Int): Array<MaskedBadgeObviLix?> {
                        return arrayOfNulls(size)
                    }
                }

        /**
         * Order of the badge choices that BadgeRowsProvider hands to the picker.
         */
        internal val presets = listOf(
                MaskedObviLix.RowType.badge1,
                MaskedObviLix.RowType.badge2,
                MaskedObviLix.RowType.badge3,
                MaskedObviLix.RowType.badge4
        )
    }

    public constructor(parcel: Parcel) : super(parcel)
}
