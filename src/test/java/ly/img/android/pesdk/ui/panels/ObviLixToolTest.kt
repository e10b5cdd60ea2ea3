/*
 * Tests the text design tool, both through the editor's menus and on its own. exportedRed builds a
 * design layer directly, exports the photo and counts strongly red pixels to compare plain and
 * inverted drawing. addDesign is the shared path that types a text, picks a colour and accepts;
 * HostConfigurationTest also uses it. The entry test reopens the tool to edit the selected design
 * and to remove it with a blank text. The last test resolves every listed design against the asset
 * map, without any activity.
 */
package ly.img.android.pesdk.ui.panels

import android.graphics.Color
import android.widget.EditText
import app.events.SettingsList
import app.events.StateHandler
import app.license.EditorMode
import ly.img.android.pesdk.backend.model.state.AssetConfig
import ly.img.android.pesdk.ui.model.state.UiConfigObviLix
import obvilix.ObviLix
import org.robolectric.RuntimeEnvironment
import ly.img.android.pesdk.ui.activity.EditorActivity
import ly.img.android.pesdk.backend.model.state.LayerListSettings
import ly.img.android.pesdk.backend.model.state.layer.ObviLixLayerSettings
import obvilix.BlocksObviLix
import obvilix.CelebrateObviLix
import obvilix.ObviLixRulesTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import res.ListViewIds

/** The text design tool in the editor: typing a text adds a design layer, whose options then edit it; its text is drawn into the exported photo. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ObviLixToolTest {
    @get:Rule
    val folder = TemporaryFolder()

    /** The red pixels of the exported photo with one design layer. */
    private fun exportedRed(inverted: Boolean): Int {
        // Each call opens its editor in a fresh subfolder, so both exports in one test get
        // separate files. A TemporaryFolder that is not a rule needs create() called by hand.
        val editor = EditorUi.open(TemporaryFolder(folder.newFolder()).apply { create() }) {}
        val layer = ObviLixLayerSettings(ObviLixRulesTest.blocksDesign())
        layer.text = "HELLO WORLD"
        // The same seed is used for both calls, so the plain and the inverted export differ only
        // in the invert flag.
        layer.setSeed(5)
        layer.color = Color.RED
        layer.setStaticInvert(inverted)
        editor.stateHandler.getStateModel(LayerListSettings::class.java).addLayer(layer)
        EditorUi.idle()
        val photo = EditorUi.export(editor)
        val pixels = IntArray(photo.width * photo.height).also { photo.getPixels(it, 0, photo.width, 0, 0, photo.width, photo.height) }
        // A pixel counts as red when its red channel is above 200 and its blue channel below 60.
        return pixels.count { Color.red(it) > 200 && Color.blue(it) < 60 }
    }

    @Test
    fun theExportedPhotoShowsTheDesignInItsColourAndAnInvertedDesignFillsItsArea() {
        val plain = exportedRed(false)
        assertTrue(plain > 0)
        // Inversion fills the design's area, which gives more red pixels than the plain text
        // alone.
        assertTrue(exportedRed(true) > plain)
    }

    @Test
    fun aTypedTextBecomesADesignLayerWhoseLayoutColourAndInversionTheOptionsChange() {
        val editor = EditorUi.open(folder) {}
        // The surrounding spaces are trimmed from the typed text. The default design is Blocks,
        // and the "Red" button gives 0xFFE75050.
        val layer = addDesign(editor, " HELLO WORLD ", "Red")
        assertEquals("HELLO WORLD", layer.text)
        assertEquals(BlocksObviLix.BLOCKS_ID, layer.stickerConfig.id)
        assertEquals(0xFFE75050.toInt(), layer.color)
        assertEquals("imgly_tool_text_design_options", editor.menuState.currentTool.id)

        EditorUi.click(editor, "Layout")
        EditorUi.click(editor, "Celebrate")
        assertEquals(CelebrateObviLix.FONT_ID, layer.stickerConfig.id)
        // Accept closes the layout list and returns to the design options, where Colour comes
        // next.
        editor.menuState.acceptClicked()
        EditorUi.idle()
        EditorUi.click(editor, "Colour")
        EditorUi.click(editor, "Blue")
        assertEquals(0xFF6686FF.toInt(), layer.color)
        editor.menuState.acceptClicked()
        EditorUi.idle()
        EditorUi.click(editor, "Invert")
        assertTrue(layer.isInvertedStatic())
    }

    @Test
    fun theTextEntryEditsTheSelectedDesignAndABlankTextRemovesIt() {
        val editor = EditorUi.open(folder) {}
        val layers = editor.stateHandler[LayerListSettings::class.java]
        fun enter(text: String): String {
            // Each entry pushes the text design tool again. If a design is selected, the input
            // shows that design's text before anything is typed.
            editor.menuState.pushToolById("imgly_tool_text_design")
            EditorUi.idle()
            val input = editor.findViewById<EditText>(ListViewIds.textInput)!!
            val shown = input.text.toString()
            input.setText(text)
            editor.menuState.acceptClicked()
            EditorUi.idle()
            return shown
        }
        enter("One")
        val layer = layers.selectedLayer as ObviLixLayerSettings
        // The second entry shows "One", which means the tool edits the selected layer rather than
        // adding a new one.
        assertEquals("One", enter("Two"))
        assertEquals("Two", layer.text)
        // Editing keeps exactly one design layer in the list.
        assertEquals(listOf(layer), layers.layerSettingsList.filterIsInstance<ObviLixLayerSettings>())
        // A text of only spaces removes the design layer when accepted.
        enter("   ")
        assertTrue(layers.layerSettingsList.none { it is ObviLixLayerSettings })
    }

    @Test
    fun everyListedDesignIsRegisteredWithTheFontsItLaysATextOutIn() {
        // A StateHandler built straight from a PESDK SettingsList, with no activity, is enough to
        // reach the asset and UI config models.
        val handler = StateHandler(RuntimeEnvironment.getApplication(), SettingsList(EditorMode.PESDK))
        val designs = handler[AssetConfig::class.java].getAssetMapFor(ObviLix::class.java)
        val list = handler[UiConfigObviLix::class.java].obviLixList
        assertEquals(10, list.size)
        for (item in list) {
            // Each listed item must resolve against the design asset map to an ObviLix; anything
            // else fails the cast.
            val design = item!!.resolveOption(designs) as ObviLix
            design.bindStateHandler(handler)
            // The design is bound to the handler before layout. A non-empty line list at width 500
            // shows the design can lay the text out with what is registered.
            assertTrue(design.layout("HELLO WORLD", 500f).lines.isNotEmpty())
        }
    }

    companion object {
        /** Opens the text design tool from the main menu, types the text, picks the colour and accepts: the new design layer. */
        fun addDesign(editor: EditorActivity, text: String, colour: String): ObviLixLayerSettings {
            EditorUi.click(editor, "Text design")
            editor.findViewById<EditText>(ListViewIds.textInput)!!.setText(text)
            EditorUi.click(editor, colour)
            editor.menuState.acceptClicked()
            EditorUi.idle()
            // The accepted design is the layer that ends up selected.
            return editor.stateHandler[LayerListSettings::class.java].selectedLayer as ObviLixLayerSettings
        }
    }
}
