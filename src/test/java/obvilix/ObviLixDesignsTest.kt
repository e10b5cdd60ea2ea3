/*
 * Runs seven text designs through layout and drawing, checks the seeded choices of two of them,
 * and checks how TextDrawer places centred lines. Each design is restored from a parcel by
 * ObviLixRulesTest.restore and bound to one shared StateHandler with the editor's fonts
 * registered. The number passed to notifyListeners is set before each layout, and equal numbers
 * give equal choices, as the second test checks. layout gives rows and words for a width of 1000.
 * TextRenderer renders the same design and text and draws it into a bitmap sized by its
 * width-to-height ratio.
 */
package obvilix

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.text.TextPaint
import app.events.StateHandler
import decorated.DecoratedTextRow
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import text.TextDrawer
import textrendering.TextRenderer
import ui.shape.PatternDrawable

/** The designs with shapes, images, badges and bubbles: each lays out and draws a text by its rules. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ObviLixDesignsTest {

    /**
     * One handler for every design in this class, built the way the rules test builds it.
     */
    private val handler: StateHandler = ObviLixRulesTest.newHandler()

    /**
     * Restores the design with no banderoles and binds it to the shared handler.
     */
    private fun <T : ObviLix> design(creator: android.os.Parcelable.Creator<T>, id: String, fonts: List<String>) =
        ObviLixRulesTest.restore(creator, id, fonts, emptyList()).also { it.bindStateHandler(handler) }

    private val text = "the quick brown fox jumps over the lazy dog"

    @Test
    fun eachDesignLaysOutTheTextIntoRowsAndDrawsIt() {
        val designs = listOf(
            design(LightObviLix.CREATOR, LightObviLix.FONT_ID, LightObviLix.fonts5),
            design(RotatedObviLix.CREATOR, RotatedObviLix.designId, RotatedObviLix.fontNames2),
            design(SunshineObviLix.CREATOR, SunshineObviLix.designId, SunshineObviLix.fontNames3),
            design(MaskedObviLix.CREATOR, MaskedObviLix.maskName, MaskedObviLix.fonts2),
            design(MaskedBadgeObviLix.CREATOR, MaskedBadgeObviLix.badgeName, MaskedBadgeObviLix.fonts7),
            design(SpeechBubbleObviLix.CREATOR, SpeechBubbleObviLix.speechBubbleName, SpeechBubbleObviLix.fonts3),
            design(WatercolorObviLix.CREATOR, WatercolorObviLix.designId, WatercolorObviLix.fontNames4))
        for (design in designs) {
            // The design is given 3 before layout, and the renderer below is given the same 3.
            design.notifyListeners(3)
            val layout = design.layout(text, 1000f)
            assertTrue(layout.lines.all { it.getHeight() > 0f })
            // Layout may change case, whitespace and line breaks, but no word may be lost or
            // added. With all whitespace removed and lower-cased, the words read back as the input
            // without spaces.
            assertEquals(text.replace(" ", ""), layout.words.flatten().joinToString("").replace(Regex("\\s"), "").lowercase())
            val renderer = TextRenderer(handler)
            renderer.render(design, text, 3)
            // The bitmap is 200 wide and 200 / ratio high, rounded; for example, a ratio of 2
            // gives 100 rows.
            val bitmap = Bitmap.createBitmap(200, Math.round(200 / renderer.widthToHeightRatio()), Bitmap.Config.ARGB_8888)
            renderer.draw(Canvas(bitmap), 200, Color.RED, false)
            val pixels = IntArray(bitmap.width * bitmap.height).also { bitmap.getPixels(it, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height) }
            // Drawn in red, at least one pixel must be clearly red; the design's class name labels
            // a failure.
            assertTrue(design.javaClass.simpleName, pixels.count { Color.red(it) > 200 && Color.green(it) < 60 } > 0)
        }
        // Shape and image rows frame the text; a mask or badge takes its image's shape (400 x 300, 400 x 320).
        assertTrue(designs[1].layout(text, 1000f).lines.let { it.first() is PatternDrawable && it.last().isDecoration() })
        // designs[3] is the masked design. At width 1000 its image's 400 x 300 shape gives 1000 x
        // 300 / 400 = 750.
        assertEquals(750f, designs[3].layout(text, 1000f).height, 1f)
        // The badge's 400 x 320 image gives 1000 x 320 / 400 = 800.
        assertEquals(800f, designs[4].layout(text, 1000f).height, 1f)
    }

    @Test
    fun sunshineDecoratesAtMostOneLineAndTheSeedKeepsTheMaskedChoices() {
        val sunshine = design(SunshineObviLix.CREATOR, SunshineObviLix.designId, SunshineObviLix.fontNames3)
        var decorated = 0
        // Over ten seeds each layout decorates at most one row, and the sum below shows that at
        // least one seed decorates a row.
        for (seed in 1L..10L) {
            sunshine.notifyListeners(seed)
            val count = sunshine.layout(text, 1000f).lines.count { it is DecoratedTextRow }
            assertTrue(count <= 1)
            decorated += count
        }
        assertTrue(decorated > 0)
        val masked = design(MaskedObviLix.CREATOR, MaskedObviLix.maskName, MaskedObviLix.fonts2)
        // The alignment chosen for each seed from 1 to 10.
        val alignments = (1L..10L).map { masked.notifyListeners(it); masked.alignment }
        // A second pass over the same seeds must give the same alignments. Reading alignment twice
        // gives the same value, so it is fixed by the seed and not chosen on each read.
        assertEquals(alignments, (1L..10L).map { masked.notifyListeners(it); masked.alignment.also { a -> assertEquals(a, masked.alignment) } })
        // More than one distinct alignment across the seeds, so the seed does change the choice.
        assertTrue(alignments.toSet().size > 1)
    }

    @Test
    fun centredLinesAreDrawnWithinTheirWidth() {
        val drawer = TextDrawer()
        // A one-letter line over a ten-letter line, centre-aligned at text size 40.
        drawer.setText("i\niiiiiiiiii", true, TextPaint().apply { textSize = 40f; textAlign = Paint.Align.CENTER })
        // getBounds fills the given pooled rect, and the bitmap takes exactly its size.
        val bounds = drawer.getBounds(geometry.PooledRect.obtain())
        val bitmap = Bitmap.createBitmap(bounds.width().toInt(), bounds.height().toInt(), Bitmap.Config.ARGB_8888)
        drawer.draw(Canvas(bitmap))
        // The columns that hold any non-transparent pixel.
        val inkColumns = (0 until bitmap.width).filter { x -> (0 until bitmap.height).any { Color.alpha(bitmap.getPixel(x, it)) > 0 } }
        // With Paint.Align.CENTER, the x passed for a line is its centre. Centres at 0 would leave
        // ink ending near the middle, so ink past three quarters of the width shows the lines are
        // placed inside the bounds.
        assertTrue(inkColumns.last() > bitmap.width * 3 / 4)
    }
}
