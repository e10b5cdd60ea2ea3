package app.events

import android.os.Parcel
import android.os.Parcelable
import app.license.EditorMode
import ly.img.android.pesdk.backend.model.state.manager.ImglyEventDispatcher
import ly.img.android.pesdk.backend.model.state.manager.Settings
import ly.img.android.pesdk.backend.model.state.manager.StateModel

/**
 * The settings of one edit, which the host builds before the editor opens. It travels in the
 * editor's start intent and comes back in its result.
 */
open class SettingsList @JvmOverloads constructor(override val editorMode: EditorMode = EditorMode.UNKNOWN) : SettingsHolder(), Parcelable {
    private val models = LinkedHashMap<Class<*>, Settings<*>>()

    init {
        ImglyEventDispatcher.initSettingsHolder(this)
    }

    protected constructor(parcel: Parcel) : this(parcel.readSerializable() as EditorMode) {
        repeat(parcel.readInt()) {
            val settings = parcel.readParcelable<Settings<*>>(SettingsList::class.java.classLoader)!!
            settings.attachToState(this)
            synchronized(models) { models[settings.javaClass] = settings }
        }
    }

    /** The settings held so far, in the order they were created. */
    val settings: List<Settings<*>>
        get() = synchronized(models) { models.values.toList() }

    @Suppress("UNCHECKED_CAST")
    override fun <T : Settings<*>> getSettingsModel(settingsClass: Class<T>): T = synchronized(models) {
        // A held model of a subclass (PhotoEditorSaveSettings for SaveSettings) answers for its base class.
        models[settingsClass] as T? ?: models.values.firstOrNull { settingsClass.isInstance(it) } as T? ?: settingsClass.getDeclaredConstructor().newInstance().also {
            models[settingsClass] = it
            it.attachToState(this)
        }
    }

    /** A settings model of this list, or a new unattached instance of any other model class. */
    @Suppress("UNCHECKED_CAST")
    fun <T : StateModel> getModel(modelClass: Class<T>): T =
        if (Settings::class.java.isAssignableFrom(modelClass)) getSettingsModel(modelClass as Class<Settings<*>>) as T
        else modelClass.getDeclaredConstructor().newInstance().also { it.attachToState(this) }

    override fun <T : StateModel> getStateModel(stateClass: Class<T>): T = getModel(stateClass)

    override fun writeToParcel(dest: Parcel, flags: Int) {
        val settings = settings
        dest.writeSerializable(editorMode)
        dest.writeInt(settings.size)
        settings.forEach { dest.writeParcelable(it, flags) }
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<SettingsList> {
        override fun createFromParcel(parcel: Parcel) = SettingsList(parcel)
        override fun newArray(size: Int) = arrayOfNulls<SettingsList>(size)
    }
}
