/*
 * Lays out uppercase text in which at most one text row per layout gets a pair of decorative side
 * images. When hasRowDecorations allows, image rows from the static imageSources pool frame the
 * text above and below. layout resets sourcesUsed, processLines records lineCount, and createLine
 * relies on both to decide whether a line gets images. Each line's font is chosen from its word
 * list's type.
 */
package obvilix

import android.os.Parcel
import android.os.Parcelable
import attributes.LineAttributes
import decorated.DecoratedTextRow
import decorated.ImageRow
import drawables.DrawableResources
import layout.TextLayout
import line.DefaultTextElement
import line.LineLayout
import ly.img.android.pesdk.backend.decoder.ImageSource
import picker.BanderolePicker
import picker.IntPicker
import picker.RandomBoolean
import picker.addListener
import assets.Font
import wordlist.WordList

open class SunshineObviLix(parcel: Parcel): ObviLix(parcel) {

    init {
        lineSpacing = 0.033333335f
        padding.let {
            it.top = 0f
            it.left = 0f
            it.right = 0f
            it.bottom = 0f
        }
    }

    /**
     * A mutable per-instance copy of spacingFactor, used to size both edge image rows.
     */
    var spacing = spacingFactor
    /**
     * Each picker is registered in the shared listeners list through addListener.
     */
    val randomFlag = addListener(RandomBoolean(), listeners)
    val randomImage = addListener(BanderolePicker(FontListSupplier), listeners)
    val randomIndex = addListener(IntPicker(IntRangeSupplier), listeners)
    /**
     * Per-layout state: processLines writes lineCount, layout resets sourcesUsed, and createLine
     * reads both.
     */
    var lineCount = 0
    var sourcesUsed = false

    open fun hasRowDecorations() = true

    open fun isEdgeRowSpecial() = false

    /**
     * Returns the left and right images as a pair. A draw outside 0..1 throws.
     */
    open fun pickSources() = when (randomIndex.next()) {
        0 -> arrayOf(
            ImageSource.create(DrawableResources.asset_decorative_03),
            ImageSource.create(DrawableResources.asset_decorative_04)
        )
        1 -> arrayOf(
            ImageSource.create(DrawableResources.asset_decorative_07),
            ImageSource.create(DrawableResources.asset_decorative_08)
        )
        else -> throw RuntimeException("RandomOutOfRange")
    }

    override fun getLineFont(index: Int, words: WordList): Font {
        val wordType = words.type()
        // The line's type decides which font set is used
        val fontSet = when {
            // Types 0 to 3 keep only the fonts named in mixedFontNames, type 4 keeps only the
            // light font, and any other type uses all fonts.
            wordType >= 0 && wordType < 4 -> fonts.filter { mixedFontNames.contains(it.id) }
            wordType == 4 -> fonts.filter { lightFontNames.contains(it.id) }
            else -> fonts.toList()
        }

        // The modulo cycles through the set, so with 2 fonts index 3 gets fontSet[1]. An empty set
        // throws ArithmeticException.
        return fontSet[index % fontSet.size]
    }

    override fun layout(text: String, maxWidth: Float): TextLayout {
        // Cleared before each layout so that every new layout can decorate one line again.
        sourcesUsed = false
        return super.layout(text, maxWidth)
    }

    override fun createLines(lines: ArrayList<WordList>, maxWidth: Float): MutableList<LineLayout> {
        val result = super.createLines(lines, maxWidth)
        if (hasRowDecorations()) {
            // Drawn separately from the four-image pool, first row then last.
            val firstRowType = randomImage.next()
            val lastRowType = randomImage.next()
            // The second argument is maxWidth times spacing, so a maxWidth of 320 gives 320 × 1/16
            // = 20.
            val firstRow: LineLayout = ImageRow(
                maxWidth,
                maxWidth * spacing,
                firstRowType
            )
            firstRow.markAsDecoration()
            val lastRow: LineLayout = ImageRow(
                maxWidth,
                maxWidth * spacing,
                lastRowType
            )
            lastRow.markAsDecoration()
            result.add(0, firstRow)
            result.add(lastRow)
        }
        return result
    }

    override fun processLines(inputLines: ArrayList<WordList>): ArrayList<WordList> {
        // Only records the count for createLine's last-line test. The lines pass through
        // unchanged.
        lineCount = inputLines.size
        return inputLines
    }

    override fun normalizeText(inputText: String) = super.normalizeText(inputText).uppercase()

    override fun createLine(words: WordList, lineIndex: Int, maxWidth: Float, attributes: LineAttributes): LineLayout {
        // The two script fonts get the word list's forScriptFont variant, and every other font
        // keeps the words as given.
        val fixedFontName =
            when (attributes.font.id) {
                "imgly_font_cookie_regular" -> words.forScriptFont()
                "imgly_font_permanent_marker" -> words.forScriptFont()
                else -> words
            }

        val lastLine = lineIndex == lineCount - 1

        // At most one line per layout gets the decorative images
        if (randomFlag.next() || sourcesUsed || (isEdgeRowSpecial() && (lastLine || lineIndex == 0))) {
            return DefaultTextElement(fixedFontName, maxWidth, attributes)
        }

        // Set before the images are picked, so no later line in this layout is decorated.
        sourcesUsed = true

        val (leftSource, rightSource) = pickSources()

        return DecoratedTextRow(fixedFontName, maxWidth, attributes, leftSource, rightSource)
    }

    companion object {
        const val designId = "imgly_text_design_sunshine"
        val fontNames3 = listOf(
            "imgly_font_permanent_marker",
            "imgly_font_cookie_regular",
            "imgly_font_cookie_regular",
            "imgly_font_montserrat_light"
        )
        val lightFontNames = listOf("imgly_font_montserrat_light")
        val mixedFontNames = listOf("imgly_font_montserrat_light", "imgly_font_cookie_regular")
        /**
         * One sixteenth of maxWidth becomes the edge rows' second ImageRow argument.
         */
        const val spacingFactor = 1f / 16
        private val imageSources = listOf(
            ImageRow.star, ImageRow.paint,
            ImageRow.cloud, ImageRow.cocktail
        )

        @JvmField
        val CREATOR: Parcelable.Creator<SunshineObviLix> = object :
            Parcelable.Creator<SunshineObviLix> {
            override fun createFromParcel(source: Parcel) = SunshineObviLix(source)
            override fun newArray(size: Int): Array<SunshineObviLix?> = arrayOfNulls(size)
        }

        @JvmStatic
        fun getImageSources(): List<ImageSource> {
            return imageSources
        }

    }
}
