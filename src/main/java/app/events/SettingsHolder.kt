package app.events

import app.license.EditorMode
import app.license.ToolType
import kotlin.reflect.KClass
import ly.img.android.pesdk.backend.model.state.manager.Settings
import ly.img.android.pesdk.backend.model.state.manager.StateModel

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

    abstract fun <T : StateModel> getStateModel(stateClass: Class<T>): T

    fun <T : StateModel> getStateModel(stateClass: KClass<T>): T = getStateModel(stateClass.java)

    /** Sets the settings model of the class back to its defaults. */
    fun <T : Settings<*>> clearStateModel(settingsClass: Class<T>) {
        val model = getSettingsModel(settingsClass)
        if (Settings.SaveState(settingsClass.getDeclaredConstructor().newInstance()).restoreSettings(model)) model.revertChangedKeys()
    }

    fun <T : Settings<*>> getSettings2(settingsClass: Class<T>): T = getSettingsModel(settingsClass)

    fun <T : Settings<*>> getConfig(settingsClass: Class<T>): T = getSettingsModel(settingsClass)
}
