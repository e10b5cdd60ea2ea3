/*
 * Lays out user text as one block drawn over a stretchable background image, and defines RowType,
 * the image-plus-insets presets that this class and its badge and speech-bubble subclasses draw
 * from. processLines merges input lines into a single entry and normalizeText lowercases the text.
 * createLine then builds an AlignedTextBlock from the black background preset, the alignment held
 * by alignmentAttribute and the image mode from a RandomBoolean. createLines stretches the last
 * line to its maximum height when isFittingEnabled is true.
 */
package obvilix

import android.graphics.Paint
import android.graphics.Rect
import android.os.Parcel
import android.os.Parcelable
import attributes.LineAttributes
import geometry.PooledRect
import line.LineLayout
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.R
import picker.FontPicker
import picker.RandomBoolean
import picker.addListener
import wordlist.WordList
import text.layout.AlignedTextBlock
import java.util.Locale
import kotlin.math.max

/**
 * Render the content composed in a rectangle type image.
 */
public open class MaskedObviLix : ObviLix {

    /**
     * a row type of a MaskedObviLix
     */
    public data class RowType(
        val image: ImageSource,
        val minimumHeightRatio: Float = 0f,
        val sizeToFitContent: Boolean = true,
        val capInsets: Rect = Rect(),
        private val relativeInsets: PooledRect,
    ) {
        /**
         * Presets are created once, when RowType's companion is first accessed, and every caller
         * shares the same instances, including their mutable Rect and PooledRect fields;
         * relativeInsets hold fractions, while capInsets hold whole numbers.
         */
        companion object {

            val background = RowType(
                ImageSource.create(R.drawable.imgly_text_design_asset_black_background),
                relativeInsets = PooledRect.obtain().apply {
                    top = 0.1f
                    left = 0.1f
                    right = 0.1f
                    bottom = 0.1f
                },
            )

            /**
             * The four badge presets share identical insets, 0.3 top, 0.18 on each side and 0.2
             * bottom, and differ only in their image.
             */
            val badge1 = RowType(
                ImageSource.create(R.drawable.imgly_text_design_asset_badge1),
                relativeInsets = PooledRect.obtain().apply {
                    top = 0.3f
                    left = 0.18f
                    right = 0.18f
                    bottom = 0.2f
                },
            )

            val badge2 = RowType(
                ImageSource.create(R.drawable.imgly_text_design_asset_badge2),
                relativeInsets = PooledRect.obtain().apply {
                    top = 0.3f
                    left = 0.18f
                    right = 0.18f
                    bottom = 0.2f
                },
            )
            val badge3 = RowType(
                ImageSource.create(R.drawable.imgly_text_design_asset_badge3),
                relativeInsets = PooledRect.obtain().apply {
                    top = 0.3f
                    left = 0.18f
                    right = 0.18f
                    bottom = 0.2f
                },
            )
            val badge4 = RowType(
                ImageSource.create(R.drawable.imgly_text_design_asset_badge4),
                relativeInsets = PooledRect.obtain().apply {
                    top = 0.3f
                    left = 0.18f
                    right = 0.18f
                    bottom = 0.2f
                },
            )

            val speechBubbleSmall2 = RowType(
                ImageSource.create(R.drawable.imgly_text_design_asset_speech_bubble_small2),
                relativeInsets = PooledRect.obtain().apply {
                    top = 0.04f
                    left = 0.07f
                    right = 0.07f
                    bottom = 0.120f
                },
                capInsets = Rect().apply {
                    top = 57
                    left = 171
                    right = 51
                    bottom = 123
                },
            )
            val speechBubble3 = RowType(
                ImageSource.create(R.drawable.imgly_text_design_asset_speech_bubble3),
                relativeInsets = PooledRect.obtain().apply {
                    top = 0.04f
                    left = 0.07f
                    right = 0.07f
                    bottom = 0.120f
                },
                capInsets = Rect().apply {
                    top = 6
                    left = 105
                    right = 15
                    bottom = 87
                },
            )
            /**
             * A nonzero minimumHeightRatio is read only by the non-fitting branch of createLine
             * here and by SpeechBubbleObviLix, which multiplies it by imageHeight.
             */
            val speechBubbleSmall = RowType(
                ImageSource.create(R.drawable.imgly_text_design_asset_speech_bubble_small),
                minimumHeightRatio = 0.7f,
                relativeInsets = PooledRect.obtain().apply {
                    top = 0.168f
                    left = 0.164f
                    right = 0.164f
                    bottom = 0.227f
                },
            )
            val speechBubble4 = RowType(
                ImageSource.create(R.drawable.imgly_text_design_asset_speech_bubble4),
                minimumHeightRatio = 0.7f,
                relativeInsets = PooledRect.obtain().apply {
                    top = 0.12480023f
                    left = 0.2f
                    right = 0.2f
                    bottom = 0.29120052f
                },
            )
            val speechBubble5 = RowType(
                ImageSource.create(R.drawable.imgly_text_design_asset_speech_bubble5),
                relativeInsets = PooledRect.obtain().apply {
                    top = 0.28f
                    left = 0.27f
                    right = 0.27f
                    bottom = 0.45f
                },
            )
            val watercolor01 = RowType(
                ImageSource.create(R.drawable.imgly_text_design_asset_watercolor_01),
                minimumHeightRatio = 0.7f,
                relativeInsets = PooledRect.obtain().apply {
                    top = 0.2f
                    left = 0.25f
                    right = 0.25f
                    bottom = 0.2f
                },
            )
            val watercolor02 = RowType(
                ImageSource.create(R.drawable.imgly_text_design_asset_watercolor_02),
                minimumHeightRatio = 0.7f,
                relativeInsets = PooledRect.obtain().apply {
                    top = 0.08f
                    left = 0.25f
                    right = 0.25f
                    bottom = 0.30f
                },
            )
            val watercolor03 = RowType(
                ImageSource.create(R.drawable.imgly_text_design_asset_watercolor_03),
                minimumHeightRatio = 0.7f,
                relativeInsets = PooledRect.obtain().apply {
                    top = 0.1f
                    left = 0.2f
                    right = 0.2f
                    bottom = 0.15f
                },
            )
        }

        /**
         * Builds a PooledRect from the stored fractional insets and scales it by the argument;
         * every caller in these classes passes imageHeight rather than a width, so the insets
         * follow the line's height.
         */
        fun scaleRelativeInsets(width: Float): PooledRect = PooledRect.obtain(relativeInsets).scaleSize(width)
    }

    /**
     * The attribute that picks the text alignment
     */
    public val alignmentAttribute = addListener(FontPicker(AlignmentsProvider), listeners)
    /**
     * Random flag passed to setImageMode for every line this class's createLine builds.
     */
    private val insets = addListener(RandomBoolean(), listeners)

    /**
     * Returns the current selected [Paint.Align]
     */
    public open val alignment: Paint.Align get() = alignmentAttribute.current

    /**
     * Open switch read by createLines and createLine; SpeechBubbleObviLix overrides it to false.
     */
    public open val isFittingEnabled: Boolean get() = true

    /**
     * Lets the superclass build the lines, then sets the last one to its maxHeight when fitting is
     * on; an empty result comes back unchanged because lastOrNull yields null.
     */
    override fun createLines(lines: ArrayList<WordList>, imageHeight: Float): MutableList<LineLayout> {
        return super.createLines(lines, imageHeight).apply {
            lastOrNull()?.apply {
                if (isFittingEnabled) {
                    lineSize.height = lineSize.maxHeight
                }
            }
        }
    }

    /**
     * Collapses all input into one WordList holding a single string, with words joined by spaces
     * and lines by newlines, so the lines [hi, there] and [you] become hi there, a newline, then
     * you; empty input still yields one entry, an empty string.
     */
    override fun processLines(inputLines: ArrayList<WordList>): ArrayList<WordList> = arrayListOf(
        WordList(1) {
            inputLines.joinToString("\n") { words ->
                words.joinToString(" ")
            }
        },
    )

    /**
     * Lowercases after the superclass normalization using the device's default locale, so results
     * can differ by locale, as with the Turkish dotless i.
     */
    override fun normalizeText(inputText: String): String =
        super.normalizeText(inputText).lowercase(Locale.getDefault())


    override fun createLine(
        words: WordList,
        index: Int,
        imageHeight: Float,
        lineAttributes: LineAttributes,
    ): LineLayout {
        val rowType = RowType.background
        // Alignment is written into lineAttributes before the block is constructed, so the block
        // sees the picked value; this changes the caller's attributes object.
        lineAttributes.textAlign = alignment
        return AlignedTextBlock(
            words = words,
            imageHeight = imageHeight,
            lineAttributes = lineAttributes,
            image = rowType.image,
            relativeInsets = rowType.scaleRelativeInsets(imageHeight),
            capInsets = rowType.capInsets,
            -1,
            0f,
            imageHeightRatio = 0.7f,
        ).apply {
            // With fitting off, the height is maxHeight times the preset's ratio but never below
            // minHeight, so maxHeight 200 and ratio 0.7 give 140 unless minHeight is larger; the
            // background preset's ratio is 0, so for it this branch yields minHeight.
            lineSize.height = if (isFittingEnabled) lineSize.maxHeight
            else max(lineSize.minHeight, lineSize.maxHeight * rowType.minimumHeightRatio)
            setImageMode(insets.current)
        }
    }

    public companion object {

        /**
         * The same array instance is handed out on each AlignmentsProvider call, so writing into
         * it changes the options everywhere.
         */
        public val alignments: Array<Paint.Align> = arrayOf(
            Paint.Align.LEFT,
            Paint.Align.CENTER,
            Paint.Align.RIGHT,
        )

        /**
         * String constant to use as a unique stable name
         */
        public const val maskName: String = "imgly_text_design_masked"

        internal val fonts2 = listOf(
            "imgly_font_lexend_bold",
        )

        /**
         * JvmField exposes CREATOR as the static field that Android's Parcelable mechanism looks
         * up; each subclass declares its own, so unparceling yields the subclass type.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<MaskedObviLix> =
            object : Parcelable.Creator<MaskedObviLix> {
                override fun createFromParcel(source: Parcel): MaskedObviLix {
                    return MaskedObviLix(source)
                }

                override fun newArray(size: Int): Array<MaskedObviLix?> {
                    return arrayOfNulls(size)
                }
            }
    }

    /**
     * The only constructor; the attribute properties above are initialized after ObviLix has
     * read the Parcel.
     */
    public constructor(parcel: Parcel) : super(parcel)
}
