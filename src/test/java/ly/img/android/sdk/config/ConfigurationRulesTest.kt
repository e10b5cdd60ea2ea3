/*
 * Checks how Configuration.applyOn writes a host's configuration into a SettingsList. It covers
 * the tool list a video editor gets, the crop aspects when a crop is forced, how an audio category
 * named only by its identifier resolves, and the refusal of a palette entry without a colour. The
 * apply helper builds a Configuration from the given block and applies it to a new SettingsList
 * for the given editor mode.
 */
package ly.img.android.sdk.config

import app.events.SettingsList
import app.license.AppContextProvider
import app.license.EditorMode
import assets.CropAspect
import ly.img.android.pesdk.ui.model.state.UiConfigAspect
import ly.img.android.pesdk.ui.model.state.UiConfigAudio
import ly.img.android.pesdk.ui.model.state.UiConfigMainMenu
import ly.img.android.pesdk.ui.panels.item.GroupItem
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The rules of Configuration.applyOn: which tools an editor mode allows, forced crops, and palettes. */
@RunWith(RobolectricTestRunner::class)
class ConfigurationRulesTest {

    /** A settings list configured as a host does, its app context known first. */
    private fun apply(mode: EditorMode, configure: Configuration.() -> Unit): SettingsList {
        AppContextProvider.setContext(RuntimeEnvironment.getApplication())
        // also hands back the SettingsList itself after applyOn has filled it, so callers read its
        // models.
        return SettingsList(mode).also { Configuration().apply(configure).applyOn(it) }
    }

    @Test
    fun theVideoEditorKeepsTrimAndAForcedCropDropsTheFreeCropUnlessTheHostAllowsIt() {
        val video = apply(EditorMode.VESDK) { tools = arrayOf(Tool.TRIM) }
        // Only the trim tool was configured, so the main menu's tool list holds that single
        // identifier.
        assertEquals(listOf("imgly_tool_trim"), video.getSettingsModel(UiConfigMainMenu::class.java).toolList.map { it!!.identifier })

        // A local helper that applies a forced crop with the given allowFreeCrop. It asserts the
        // aspect tool is then always shown and returns whether the free crop aspect is among the
        // crop items.
        fun freeCrop(allow: Boolean?) = apply(EditorMode.PESDK) {
            forceCrop = true
            transform = Transform().apply { allowFreeCrop = allow }
        }.getSettingsModel(UiConfigAspect::class.java).let {
            assertEquals(UiConfigAspect.ToolVisibility.SHOW_TOOL_ALWAYS, it.showTool)
            it.cropItems.findById(CropAspect.FREE_CROP.id) != null
        }
        // An unset allowFreeCrop (null) drops the free aspect under a forced crop; only true keeps
        // it.
        assertFalse(freeCrop(null))
        assertTrue(freeCrop(true))
    }

    @Test
    fun anAudioCategoryListedByItsIdentifierAloneIsTheOneSetBefore() {
        AppContextProvider.setContext(RuntimeEnvironment.getApplication())
        val settings = SettingsList(EditorMode.VESDK)
        // The group is set under identifier "songs" before the configuration is applied.
        val songs = GroupItem("songs", "Songs", emptyList<Any>())
        settings.getSettingsModel(UiConfigAudio::class.java).setAudioTrackItems(songs)
        // The category carries only its identifier, no items of its own.
        Configuration().apply { audio = AudioClass().apply { categories = arrayOf(AudioClipCategory().apply { identifier = "songs" }) } }.applyOn(settings)
        // The resulting list holds the very group set before, not a new empty category built from
        // the configuration.
        assertEquals(listOf(songs), settings.getSettingsModel(UiConfigAudio::class.java).audioTrackLists.toList())
    }

    @Test
    fun aDesignColourWithoutAValueIsRefused() {
        // A palette entry with a name but no colour makes applyOn throw. Any RuntimeException
        // subtype satisfies this assertion.
        assertThrows(RuntimeException::class.java) {
            apply(EditorMode.PESDK) { obvilix = Obvilix().apply { colors = arrayOf(ColorPalette().apply { name = "None" }) } }
        }
    }
}
