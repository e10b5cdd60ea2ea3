/*
 * Checks the rules of text designs. These cover how words spread over lines, how short lines
 * merge, banderole counts, a script font's padding, the size rules of ObviLixLayerSettings, and
 * plain versus inverted drawing. The companion's newHandler builds a StateHandler over a photo
 * editor SettingsList with secondary fonts and text designs registered. restore builds a design
 * from a parcel written as id, a zero byte, fonts, then banderoles; ObviLixDesignsTest uses both.
 * Each test passes a number to notifyListeners before layout, and equal numbers give equal
 * layouts.
 */
package obvilix

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.Parcel
import android.os.Parcelable
import app.editor.config.SecondaryFontAssetRegistration
import app.editor.config.TextDesignAssetRegistration
import app.events.SettingsList
import app.events.StateHandler
import app.license.EditorMode
import assets.Font
import layout.BanderoleType
import ly.img.android.pesdk.backend.model.state.layer.ObviLixLayerSettings
import ly.img.android.pesdk.backend.model.state.AssetConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import text.layout.ImageTextBlock
import textrendering.TextRenderer
import wordlist.WordList

/** The rules of text designs: word distribution, line balancing, banderoles and the drawn colours. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ObviLixRulesTest {

    /**
     * JUnit makes a new instance for each test, so each test gets its own handler and fonts added
     * in one test stay there.
     */
    private val handler: StateHandler = newHandler()

    /**
     * A fresh blocks design bound to this test's handler.
     */
    private fun blocks() = blocksDesign().also { it.bindStateHandler(handler) }

    @Test
    fun everyLineGetsAWordAndTheWordsAreSplitInOrder() {
        val design = blocks()
        design.notifyListeners(7)
        // Seven words over three lines: the counts must sum to 7 with no line empty, such as 2, 3,
        // 2.
        val counts = design.distributeWords(3, 7)
        assertEquals(7, counts.sum())
        assertTrue(counts.all { it >= 1 })
        // The double space after "a" must give no empty word. The seven counts must cover exactly
        // these words, or the flattened lines would not equal them.
        val words = WordList().apply { addWords("a  b c d e f g") }
        val lines = design.partitionWords(words, counts)
        // Flattening the lines gives back the word list in order, and each line holds as many
        // words as its count.
        assertEquals(words, lines.flatten())
        assertEquals(counts.toList(), lines.map { it.size })
        // Zero lines for two words must throw IllegalArgumentException. Returning normally ends
        // the test with the AssertionError instead.
        try {
            design.distributeWords(0, 2)
            throw AssertionError("no lines for two words must fail")
        } catch (expected: IllegalArgumentException) {
        }
    }

    @Test
    fun shortLinesJoinANeighbourAndTheSameSeedGivesTheSameLayout() {
        val design = blocks()
        for (seed in 1L..20L) {
            design.notifyListeners(seed)
            // For any seed 1 to 20, either everything sits on one line or each line has at least 3
            // characters, so no short line stands alone.
            val lines = design.balanceLines("a bb ccc dddd e ff")
            assertTrue(lines.size == 1 || lines.all { it.charCount() >= 3 })
        }
        // The same seed 42 twice must give the same words per line and the same height.
        design.notifyListeners(42)
        val first = design.layout("the quick brown fox jumps over the lazy dog", 1000f)
        design.notifyListeners(42)
        val second = design.layout("the quick brown fox jumps over the lazy dog", 1000f)
        assertEquals(first.words, second.words)
        assertEquals(first.height, second.height, 0.01f)
        // The blocks design shows every word in capitals.
        assertTrue(first.words.flatten().all { it == it.uppercase() })
    }

    @Test
    fun aBlocksLayoutHoldsAtMostOneBanderole() {
        val design = blocks()
        for (seed in 1L..30L) {
            design.notifyListeners(seed)
            // Across thirty seeds, each layout of ten words holds at most one ImageTextBlock and
            // no row of zero height.
            val layout = design.layout("one two three four five six seven eight nine ten", 1000f)
            assertTrue(layout.lines.count { it is ImageTextBlock } <= 1)
            assertTrue(layout.lines.all { it.getHeight() > 0f })
        }
    }

    @Test
    fun celebrateKeepsFiveCharactersALineAndPadsTheWordsOfAScriptFont() {
        // Adds two Font assets to this test's handler, each pairing an identifier with a font file
        // path, before the design is bound.
        handler.getStateModel(AssetConfig::class.java).addAssets(Font("imgly_font_handycheera_regular", "fonts/imgly_font_lobster.otf"), Font("imgly_font_rasa_regular", "fonts/imgly_font_aleo_bold.otf"))
        // The celebrate design is restored with its own font and banderole lists, as the blocks
        // design is.
        val design = restore(CelebrateObviLix.CREATOR, CelebrateObviLix.FONT_ID, CelebrateObviLix.fonts6, CelebrateObviLix.banderoles2)
        design.bindStateHandler(handler)
        for (seed in 1L..10L) {
            design.notifyListeners(seed)
            val layout = design.layout("a b c d e f g h i j", 1000f)
            // For every seed, ten one-letter words take at most two rows.
            assertTrue(layout.lines.size <= 2)
            val first = layout.lines[0].getWords()
            // Every word of the first row starts and ends with a space.
            assertTrue(first.all { it.startsWith(" ") && it.endsWith(" ") })
        }
    }

    @Test
    fun theLayerShrinksOnlyByFactorsBelowOneAndItsPaddingFollowsTheSize() {
        val layer = ObviLixLayerSettings(blocksDesign())
        layer.setScale(0.8)
        // A size factor of 2 is above one and leaves the size at the 0.8 scale.
        layer.setSizeScaleFactor(2.0)
        assertEquals(0.8, layer.getSize(), 1e-9)
        layer.setSizeScaleFactor(0.5)
        // A factor of 0.5 does shrink it: 0.8 x 0.5 = 0.4.
        assertEquals(0.4, layer.getSize(), 1e-9)
        layer.setAbsolutePadding(0.2)
        // Absolute padding 0.2 shows as 0.25 in padding and reads back as 0.2 from
        // getAbsolutePadding.
        assertEquals(0.25, layer.padding, 1e-9)
        assertEquals(0.2, layer.getAbsolutePadding(), 1e-9)
        layer.setScale(9.0)
        // After a scale of 9, the reset size is maxSizeValue.
        assertEquals(ObviLixLayerSettings.maxSizeValue, layer.getSizeForReset(), 1e-9)
    }

    @Test
    fun theTextIsDrawnInTheColourOrCutOutOfItWhenInverted() {
        val renderer = TextRenderer(handler)
        // Renders the blocks design with "HELLO", passing 3 as the designs test does.
        renderer.render(blocks(), "HELLO", 3)
        val width = 200
        // The height comes from the rendered ratio, rounded to whole pixels.
        val height = Math.round(width / renderer.widthToHeightRatio())
        fun draw(inverted: Boolean) = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).also {
            // Same renderer and colour; only the inverted flag differs between the two bitmaps.
            renderer.draw(Canvas(it), width, Color.RED, inverted)
        }
        fun pixels(bitmap: Bitmap) = IntArray(width * height).also { bitmap.getPixels(it, 0, width, 0, 0, width, height) }

        val plain = pixels(draw(false))
        val inverted = pixels(draw(true))
        // Plain drawing gives opaque red pixels where the text is.
        val redPlain = plain.count { Color.alpha(it) > 200 && Color.red(it) > 200 && Color.green(it) < 60 }
        // Inverted drawing leaves nearly clear pixels where the text is cut out.
        val clearInverted = inverted.count { Color.alpha(it) < 50 }
        assertTrue(redPlain > 0)
        assertTrue(clearInverted > 0)
        // More than a third of the inverted bitmap is opaque red, the filled area around the
        // cut-out letters.
        assertTrue(inverted.count { Color.alpha(it) > 200 && Color.red(it) > 200 } > inverted.size / 3)
        // The primary blocks banderole's image has a bitmap.
        assertTrue(BanderoleType.BLOCKS_PRIMARY.image().bitmap != null)
    }

    companion object {
        /** A state handler with the registered fonts, as the editor has it. */
        fun newHandler(): StateHandler = SettingsList(EditorMode.PESDK).let {
            // Both registrations act on the SettingsList before it is wrapped in a StateHandler
            // with the Robolectric application.
            SecondaryFontAssetRegistration.register(it)
            TextDesignAssetRegistration.register(it)
            StateHandler(RuntimeEnvironment.getApplication(), it)
        }

        fun blocksDesign(): BlocksObviLix =
            restore(BlocksObviLix.CREATOR, BlocksObviLix.BLOCKS_ID, BlocksObviLix.defaultFonts, BlocksObviLix.defaultBanderoles)

        /** A design as the program restores it from a parcel: id, fonts, then banderoles. */
        fun <T : ObviLix> restore(creator: Parcelable.Creator<T>, id: String, fonts: List<String>, banderoles: List<BanderoleType>): T {
            val parcel = Parcel.obtain()
            parcel.writeString(id)
            // The writes follow the order the creator reads: the id, a byte written as 0, the font
            // names, then the banderoles as a typed list. A different order would misread every
            // field after it.
            parcel.writeByte(0)
            parcel.writeStringList(fonts)
            parcel.writeTypedList(banderoles)
            // Rewinds to the start so createFromParcel reads from the first written value rather
            // than from the end.
            parcel.setDataPosition(0)
            // The parcel is recycled once the design has been created from it.
            return creator.createFromParcel(parcel).also { parcel.recycle() }
        }
    }
}
