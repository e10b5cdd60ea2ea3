package app.events

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.os.Parcel
import app.license.AppContextProvider
import app.license.EditorMode
import app.license.ToolType
import kotlin.reflect.KClass
import ly.img.android.pesdk.backend.model.state.HistoryState
import ly.img.android.pesdk.backend.model.state.manager.ImglyEventDispatcher
import ly.img.android.pesdk.backend.model.state.manager.Settings
import ly.img.android.pesdk.backend.model.state.manager.StateModel

/**
 * The hub of one editor: it holds one instance of each state and settings model, creating each on
 * first use, and routes their "Class.EVENT" events to the objects registered with it.
 */
open class StateHandler @JvmOverloads constructor(
    context: Context,
    val settingsList: SettingsList = SettingsList(EditorMode.UNKNOWN)
) : SettingsHolder() {
    val context: Context = context

    override val editorMode: EditorMode
        get() = settingsList.editorMode

    private val models = HashMap<Class<*>, StateModel>()
    private val eventDispatcher = ImglyEventDispatcher(this)
    private val callbacks = CallbackRegistry()

    init {
        AppContextProvider.setContext(context)
        settingsList.settings.forEach {
            synchronized(models) { models[it.javaClass] = it }
            it.onManagerAttached(this)
        }
    }

    /** The model of the class, created and attached on first use. */
    @Suppress("UNCHECKED_CAST")
    override fun <T : StateModel> getStateModel(stateClass: Class<T>): T = synchronized(models) {
        models[stateClass] as T? ?: if (Settings::class.java.isAssignableFrom(stateClass)) {
            (settingsList.getSettingsModel(stateClass as Class<Settings<*>>) as T).also {
                models[stateClass] = it
                it.onManagerAttached(this)
            }
        } else {
            stateClass.getDeclaredConstructor().newInstance().also { it.attachToStateHandler(this) }
        }
    }

    operator fun <T : StateModel> get(stateClass: Class<T>): T = getStateModel(stateClass)
    operator fun <T : StateModel> get(stateClass: KClass<T>): T = getStateModel(stateClass.java)
    fun <T : StateModel> getState(stateClass: Class<T>): T = getStateModel(stateClass)
    fun <T : StateModel> getState(stateClass: KClass<T>): T = getStateModel(stateClass.java)
    fun <T : Settings<*>> getSettings(settingsClass: Class<T>): T = getStateModel(settingsClass)
    fun <T : Settings<*>> getSettings(settingsClass: KClass<T>): T = getStateModel(settingsClass.java)

    override fun <T : Settings<*>> getSettingsModel(settingsClass: Class<T>): T = getStateModel(settingsClass)

    /** The model of the named class, or null when there is no such class. */
    fun getStateModelByName(className: String): StateModel? = try {
        getStateModel(Class.forName(className).asSubclass(StateModel::class.java))
    } catch (e: ClassNotFoundException) {
        null
    }

    /** The model of the named class if it is one of the given type, else null. */
    fun getStateModelByName(className: String, type: Class<*>): StateModel? =
        getStateModelByName(className)?.takeIf { type.isInstance(it) }

    /** Whether a model of the class is held; a settings model counts only while it holds changes. */
    fun hasStateModel(stateClass: Class<*>): Boolean = synchronized(models) { models[stateClass] }.let { it != null && (it !is Settings<*> || it.isValid) }

    fun hasStateModelByName(className: String): Boolean =
        synchronized(models) { models.keys.firstOrNull { it.name == className } }?.let { hasStateModel(it) } ?: false

    /** Takes a model that attached itself to this handler, and registers it for its events. */
    fun addState(model: StateModel) {
        synchronized(models) { models[model.javaClass] = model }
        register(model)
    }

    fun removeState(model: StateModel) {
        synchronized(models) { models.remove(model.javaClass, model) }
        unregister(model)
    }

    fun register(instance: Any) = eventDispatcher.subscribe(instance)

    fun unregister(instance: Any) = eventDispatcher.unsubscribe(instance)

    /** Sends the event to the registered objects, through their registries, and to the listeners. */
    /** An open tool panel gets the events its *Calls registry names while it is shown. */
    fun addToolPanel(panel: Any) = register(panel)

    fun removeToolPanel(panel: Any) = unregister(panel)

    private val eventListeners = HashMap<(String, Boolean) -> Unit, StateListener>()

    /** Calls [listener] with each of the events (every event when none is given) until it is removed. */
    fun addEventListener(listener: (String, Boolean) -> Unit, vararg events: String) {
        val stateListener = StateListener(listener)
        synchronized(eventListeners) { eventListeners.put(listener, stateListener) }?.let { callbacks.unregister(it) }
        callbacks.register(stateListener, arrayOf(*events))
    }

    fun removeEventListener(listener: (String, Boolean) -> Unit) {
        synchronized(eventListeners) { eventListeners.remove(listener) }?.let { callbacks.unregister(it) }
    }

    fun dispatchEvent(event: String, flag: Boolean) {
        eventDispatcher.registerEvent(event, flag)
        callbacks.dispatch(event, flag)
    }

    /** The product the editor runs as. */
    fun getProduct(): EditorMode = editorMode

    /** New settings of the class for this editor, made with the constructor that takes [args]. */
    fun <T : Settings<*>> createInstance(settingsClass: Class<T>, vararg args: Any): T = createSettings(editorMode, settingsClass, *args)

    /** Whether closing at the given history level loses changes, so the user is asked first. */
    fun isExitConfirmNeeded(levelIndex: Int): Boolean = getStateModel(HistoryState::class.java).hasUndo(levelIndex)

    /** Binds the editor activity to the events of its state for as long as it shows them. */
    fun attach(activity: Activity) = register(activity)

    fun detach(activity: Activity) = unregister(activity)

    /** Lets go of every model, when the editor is done with this edit. */
    fun reset() {
        val all = synchronized(models) { models.values.toList().also { models.clear() } }
        all.forEach { unregister(it) }
    }

    /** Whether the editor's product licenses the feature. */
    fun hasLicense(toolType: ToolType): Boolean = editorMode.supports(toolType)
    fun isFeatureEnabled(toolType: ToolType): Boolean = hasLicense(toolType)

    /** A copy of the current settings, to return to the host. */
    fun createSettingsListDump(): SettingsList {
        val parcel = Parcel.obtain()
        try {
            parcel.writeParcelable(settingsList, 0)
            parcel.setDataPosition(0)
            return parcel.readParcelable(SettingsList::class.java.classLoader)!!
        } finally {
            parcel.recycle()
        }
    }

    fun interface StateListener {
        fun event(event: String, isOnMainThread: Boolean)
    }

    class NoActivityException(context: Context) : RuntimeException("$context belongs to no editor activity")

    companion object {
        /** The StateHandler of the editor activity that the context belongs to. */
        @JvmStatic
        fun findInViewContext(context: Context): StateHandler {
            var current: Context? = context
            while (current != null) {
                if (current is StateHandlerOwner) current.stateHandler?.let { return it }
                if (current is Activity) break
                current = (current as? ContextWrapper)?.baseContext
            }
            throw NoActivityException(context)
        }

        /** New settings of the class for an editor of the mode, made with the constructor that takes [args]. */
        @JvmStatic
        @Suppress("UNCHECKED_CAST")
        fun <T : Settings<*>> createSettings(editorMode: EditorMode, settingsClass: Class<T>, vararg args: Any): T =
            settingsClass.constructors.first { c ->
                c.parameterCount == args.size && c.parameterTypes.withIndex().all { (i, type) -> type.kotlin.javaObjectType.isInstance(args[i]) }
            }.newInstance(*args) as T

        @JvmStatic
        fun from(context: Context) = findInViewContext(context)

        @JvmStatic
        fun of(context: Context) = findInViewContext(context)

        @JvmStatic
        fun getInstance(context: Context) = findInViewContext(context)

        @JvmStatic
        fun fromActivity(activity: Activity) = findInViewContext(activity)
    }
}
