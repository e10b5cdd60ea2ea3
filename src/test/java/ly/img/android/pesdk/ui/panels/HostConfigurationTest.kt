/*
 * Builds a host Configuration with three tools and a text design setup, then applies it to the
 * settings list inside EditorUi.open's callback, before the editor starts. The test reads the
 * resulting main menu and then adds a design through ObviLixToolTest.addDesign. This checks that
 * the configured design, the named colour and the limited canvas actions are the ones the editor
 * offers.
 */
package ly.img.android.pesdk.ui.panels

import ly.img.android.pesdk.ui.model.state.UiConfigMainMenu
import ly.img.android.sdk.config.Color
import ly.img.android.sdk.config.ColorPalette
import ly.img.android.sdk.config.Configuration
import ly.img.android.sdk.config.ExistingItem
import ly.img.android.sdk.config.Obvilix
import ly.img.android.sdk.config.ObvilixCanvasAction
import ly.img.android.sdk.config.Tool
import obvilix.CelebrateObviLix
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/** A host's Configuration, applied on the settings list before the editor opens, shapes the editor's tools. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class HostConfigurationTest {
    @get:Rule
    val folder = TemporaryFolder()

    @Test
    fun theEditorOffersTheConfiguredToolsDesignsColoursAndActions() {
        val mint = 0xFF3EB489.toInt()
        val configuration = Configuration().apply {
            // Of these three tools, only OBVILIX and TEXT reach the photo editor's main menu;
            // OBVILIX shows up as the text design tool.
            tools = arrayOf(Tool.OBVILIX, Tool.TEXT, Tool.TRIM)
            obvilix = Obvilix().apply {
                items = arrayOf(ExistingItem().apply { identifier = CelebrateObviLix.FONT_ID })
                // The palette entry's name becomes the label of its colour button, which addDesign
                // clicks as "Mint".
                colors = arrayOf(ColorPalette().apply { name = "Mint"; color = Color().apply { value = mint } })
                canvasActions = arrayOf(ObvilixCanvasAction.INVERT, ObvilixCanvasAction.DELETE)
            }
        }
        val editor = EditorUi.open(folder) { configuration.applyOn(it) }

        // Trim is offered only by the video editor.
        assertEquals(listOf("imgly_tool_text_design", "imgly_tool_text"),
            editor.stateHandler[UiConfigMainMenu::class.java].toolList.map { it!!.identifier })
        val layer = ObviLixToolTest.addDesign(editor, "HI", "Mint")
        assertEquals(CelebrateObviLix.FONT_ID, layer.stickerConfig.id)
        assertEquals(mint, layer.color)
        // With only INVERT and DELETE configured as canvas actions, no Add button is offered.
        assertTrue(EditorUi.find(editor, "Add").isEmpty())
        EditorUi.click(editor, "Invert")
        assertTrue(layer.isInvertedStatic())
    }
}
