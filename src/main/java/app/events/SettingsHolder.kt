package app.events

import app.license.EditorMode
import app.license.ToolType
import ly.img.android.pesdk.backend.model.state.manager.Settings

/**
 * Holds one settings model of each class, for an editor of one mode.
 */
abstract class SettingsHolder {
    abstract val editorMode: EditorMode

    val configType: EditorMode
        get() = editorMode

    fun hasConfigFlag(toolType: ToolType): Boolean = editorMode.supports(toolType)

    /** The settings model of the class, created on first use. */
    abstract fun <T : Settings<*>> getSettingsModel(settingsClass: Class<T>): T

    fun <T : Settings<*>> getSettings2(settingsClass: Class<T>): T = getSettingsModel(settingsClass)

    fun <T : Settings<*>> getConfig(settingsClass: Class<T>): T = getSettingsModel(settingsClass)
}
