/*
 * Drives the text tool through the editor's menus: typing and accepting creates a text layer,
 * whose option entries then change its alignment, mirroring, font, colours, order and presence.
 * The click helper lays out the window at a fixed size and clicks a view by its exact visible
 * text. Other tests export the photo, flip the photo, or reopen the text entry on a selected
 * layer.
 */
package ly.img.android.pesdk.ui.panels

import android.app.Activity
import android.graphics.Color
import android.graphics.Paint
import android.view.View
import android.widget.EditText
import ly.img.android.pesdk.backend.model.state.LayerListSettings
import ly.img.android.pesdk.backend.model.state.TransformSettings
import ly.img.android.pesdk.backend.model.state.layer.TextLayerSettings
import ly.img.android.pesdk.ui.activity.EditorActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import res.ListViewIds

/** The text tool in the editor: typing a text adds a text layer, whose options then edit it. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class TextToolTest {
    @get:Rule
    val folder = TemporaryFolder()

    private fun openEditor(): EditorActivity = EditorUi.open(folder) {}

    private fun idle() = EditorUi.idle()

    private fun click(editor: Activity, label: String) {
        val root = editor.window.decorView
        // A layout pass at a fixed 1080 × 1920 gives the views a size before the search and the
        // click.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        root.layout(0, 0, 1080, 1920)
        val found = ArrayList<View>()
        // FIND_VIEWS_WITH_TEXT matches any text that contains the label, ignoring case, so the
        // next line keeps only exact matches and takes the last of them. The cast assumes every
        // match is a TextView.
        root.findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT)
        var item = found.last { (it as android.widget.TextView).text.toString() == label }
        // Labels often sit inside a clickable row, so the loop climbs to the nearest clickable
        // ancestor.
        while (!item.isClickable) item = item.parent as View
        item.performClick()
        idle()
    }

    @Test
    fun flippingThePhotoMirrorsItsTextsSoTheyStayReadable() {
        val editor = openEditor()
        click(editor, "Text")
        editor.findViewById<EditText>(ListViewIds.textInput)!!.setText("Hello")
        editor.menuState.acceptClicked()
        idle()
        val text = editor.stateHandler[LayerListSettings::class.java].selectedLayer as TextLayerSettings
        assertFalse(text.isHorizontalMirrored())

        // The flip on the photo's transform alone mirrors the text layer that already exists.
        editor.stateHandler[TransformSettings::class.java].isHorizontalFlipped = true
        idle()
        assertTrue(text.isHorizontalMirrored())
    }

    @Test
    fun typedTextBecomesATextLayerThatTheOptionsEdit() {
        val editor = openEditor()
        click(editor, "Text")
        assertEquals("imgly_tool_text", editor.menuState.currentTool.id)
        editor.findViewById<EditText>(ListViewIds.textInput)!!.setText("  Hello  ")
        editor.menuState.acceptClicked()
        idle()

        val layers = editor.stateHandler[LayerListSettings::class.java]
        val text = layers.selectedLayer as TextLayerSettings
        // Blanks around the typed text are trimmed, so "  Hello  " is stored as "Hello".
        assertEquals("Hello", text.stickerConfig.text)
        assertEquals("imgly_tool_text_options", editor.menuState.currentTool.id)

        val alignment = text.stickerConfig.align
        click(editor, "Alignment")
        // Each click moves to the next of the three Paint.Align values and wraps around: CENTER
        // (ordinal 1) becomes RIGHT, and RIGHT (ordinal 2) becomes LEFT.
        assertEquals(Paint.Align.values()[(alignment.ordinal + 1) % 3], text.stickerConfig.align)
        click(editor, "Flip H")
        assertTrue(text.isHorizontalMirrored())

        click(editor, "Font")
        click(editor, "Sancreek")
        assertEquals("imgly_font_sancreek", text.stickerConfig.font.id)
        editor.menuState.acceptClicked()
        idle()
        click(editor, "Colour")
        click(editor, "Red")
        // The hex literal is larger than Int.MAX_VALUE, so Kotlin types it as Long, and toInt()
        // turns it into the signed ARGB int the layer stores.
        assertEquals(0xFFE75050.toInt(), text.stickerConfig.textColor)
        editor.menuState.acceptClicked()
        idle()
        click(editor, "Background")
        click(editor, "Blue")
        assertEquals(0xFF6686FF.toInt(), text.stickerConfig.backgroundColor)
        editor.menuState.acceptClicked()
        idle()

        // A second text goes on top; "To front" brings the first one back over it.
        click(editor, "Add")
        editor.findViewById<EditText>(ListViewIds.textInput)!!.setText("World")
        editor.menuState.acceptClicked()
        idle()
        val second = layers.selectedLayer as TextLayerSettings
        assertEquals("World", second.stickerConfig.text)
        layers.setSelectedLayer(text)
        idle()
        click(editor, "To front")
        // The first text now sits above the second, which had gone on top when it was added.
        assertTrue(layers.isTopLayer(text))

        click(editor, "Delete")
        // Deleting the selected first text leaves only the second text layer in the list.
        assertEquals(listOf(second), layers.layerSettingsList.filterIsInstance<TextLayerSettings>())
    }

    @Test
    fun theExportedPhotoShowsTheText() {
        val editor = openEditor()
        editor.menuState.setToolById("imgly_tool_text")
        idle()
        editor.findViewById<EditText>(ListViewIds.textInput)!!.setText("HELLO")
        editor.menuState.acceptClicked()
        idle()
        // Leaves the text's options for the main menu, whose accept exports.
        editor.menuState.acceptClicked()
        idle()
        val photo = EditorUi.export(editor)
        // Copies all exported pixels into one array in row order, so any of them can be checked
        // for white.
        val pixels = IntArray(photo.width * photo.height).also { photo.getPixels(it, 0, photo.width, 0, 0, photo.width, photo.height) }
        assertTrue(pixels.any { it == Color.WHITE })
    }

    @Test
    fun theTextEntryEditsTheSelectedTextAndABlankTextRemovesIt() {
        val editor = openEditor()
        val layers = editor.stateHandler[LayerListSettings::class.java]
        // Pushes the text tool and returns what the entry showed before the new text replaced it,
        // which shows which layer the entry was editing.
        fun enter(text: String): String {
            editor.menuState.pushToolById("imgly_tool_text")
            idle()
            val input = editor.findViewById<EditText>(ListViewIds.textInput)!!
            val shown = input.text.toString()
            input.setText(text)
            editor.menuState.acceptClicked()
            idle()
            return shown
        }
        enter("One")
        val layer = layers.selectedLayer as TextLayerSettings
        // Reopening the entry with a text selected shows that text and edits the same layer, so no
        // second text layer is added.
        assertEquals("One", enter("Two"))
        assertEquals("Two", layer.stickerConfig.text)
        assertEquals(1, layers.layerSettingsList.count { it is TextLayerSettings })
        // Accepting an entry of blanks only removes the selected text, which leaves no text layer.
        enter("   ")
        assertTrue(layers.layerSettingsList.none { it is TextLayerSettings })
    }
}
