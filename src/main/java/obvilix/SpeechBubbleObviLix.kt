/*
 * Draws each line inside a speech-bubble image chosen per line from a preset list, building on
 * MaskedObviLix but replacing its createLine entirely. A LongRandom attribute picks the RowType
 * from getPresetsFor, and a RandomBoolean decides the image mode through isBubbleEnabled. Both are
 * registered on listeners after the attributes MaskedObviLix adds. Fitting is switched off, so the
 * inherited createLines does not change the last line's height.
 */
package obvilix

import android.graphics.Paint
import android.os.Parcel
import android.os.Parcelable
import attributes.LineAttributes
import line.LineLayout
import picker.LongRandom
import picker.RandomBoolean
import picker.addListener
import wordlist.WordList
import text.layout.AlignedTextBlock

/**
 * Render the content composed in a rectangle type image.
 */
public open class SpeechBubbleObviLix : MaskedObviLix {

    private val insets2 = addListener(RandomBoolean(), listeners)
    private val seedAttribute = addListener(LongRandom(), listeners)

    override val isFittingEnabled get() = false
    public open val alignment2: Paint.Align get() = Paint.Align.LEFT

    public open val isBubbleEnabled: Boolean get() = insets2.current

    override fun createLine(
        words: WordList,
        index: Int,
        imageHeight: Float,
        lineAttributes: LineAttributes,
    ): LineLayout {
        // getPresetsFor is open, so subclasses can vary the candidates by content; here it returns
        // the two small bubble presets for any words.
        val rowType: MaskedObviLix.RowType = seedAttribute.getOfProvider(getPresetsFor(words))
        // Alignment comes from alignment2, which is LEFT here, so the inherited alignmentAttribute
        // does not affect these lines.
        lineAttributes.textAlign = alignment2
        lineAttributes.letterSpacing = 0.9f

        // The minimum height is passed in absolute terms: speechBubbleSmall's ratio of 0.7 with
        // imageHeight 100 gives 70, while speechBubbleSmall2 keeps the default 0.
        return AlignedTextBlock(
            words = words,
            imageHeight = imageHeight,
            lineAttributes = lineAttributes,
            image = rowType.image,
            relativeInsets = rowType.scaleRelativeInsets(imageHeight),
            capInsets = rowType.capInsets,
            -1,
            sizeToFitContent = rowType.sizeToFitContent,
            imageHeightRatio = 1f,
            minimumHeightRatio = rowType.minimumHeightRatio * imageHeight,
            hugHeight = true,
        ).apply {
            setImageMode(isBubbleEnabled)
        }
    }

    public open fun getPresetsFor(words: WordList): List<MaskedObviLix.RowType> = presets

    public companion object {
        /**
         * A default set of presets to use
         */
        private val presets: List<MaskedObviLix.RowType> = listOf(
            MaskedObviLix.RowType.speechBubbleSmall2,
            MaskedObviLix.RowType.speechBubbleSmall,
        )
        /**
         * String constant to use as a unique stable name
         */
        public const val speechBubbleName: String = "imgly_text_design_masked_speech_bubble"

        internal val fonts3 = listOf(
            "imgly_font_roboto_black",
            "imgly_font_roboto_light",
            "imgly_font_roboto_black_italic",
            "imgly_font_roboto_light_italic",
        )

        @JvmField
        val CREATOR: Parcelable.Creator<SpeechBubbleObviLix> =
            object : Parcelable.Creator<SpeechBubbleObviLix> {
                override fun createFromParcel(source: Parcel): SpeechBubbleObviLix {
                    return SpeechBubbleObviLix(source)
                }

                override fun newArray(size: Int): Array<SpeechBubbleObviLix?> {
                    return arrayOfNulls(size)
                }
            }
    }

    public constructor(parcel: Parcel) : super(parcel)
}
