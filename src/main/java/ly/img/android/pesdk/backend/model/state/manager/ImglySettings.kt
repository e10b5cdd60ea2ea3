/*
 * Base for settings objects whose properties are delegates, with each delegate registering itself
 * in settingList in creation order so that its index identifies it everywhere. dump and
 * restoreDump turn every setting into one array slot for history snapshots, and writeToParcel and
 * the Parcel constructor carry the typed values across a Parcel in the same order. Delegates
 * created after parcel reading claim their pending cache by index in their init block.
 * onInitialize sets each delegate's lock from isLicensed; until then writes are stored without
 * change notifications.
 */
package ly.img.android.pesdk.backend.model.state.manager

import android.os.Parcel
import android.os.Parcelable
import android.util.Log
import events.Revertible
import app.license.ToolType
import kotlin.reflect.KProperty
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import parcels.ParcelSupport
import parcels.ParcelValues
import parcels.ParcelValues.safeClass

abstract class ImglySettings : Settings<Enum<*>> {
    private var anyRevertible = false
    private val settingList = arrayListOf<Setting>()
    /**
     * Lazy, so it reflects only settings registered before first access; reading it during
     * construction would freeze a shorter array.
     */
    val saveFlags by lazy {
        Array(settingList.size) {
            settingList[it].isRevertible
        }
    }

    /**
     * Filled by the Parcel constructor, one entry per parcelled setting; entries are nulled once
     * consumed by the delegate at that index.
     */
    private var parcelCaches: MutableList<ParcelCache?> = mutableListOf()

    /**
     * One delegated property; originalValue keeps the construction value and never changes, so it
     * is both the dirty baseline and what a locked setting reads as.
     */
    inner class SettingDelegate<T>(
        initialValue: T,
        override val type: Class<*>?,
        private val revertStrategy: RevertStrategy,
        override val isRevertible: Boolean,
        private val callOnChange: Array<String>,
        private val toolType: ToolType?,
        private val beforeSave: (() -> Unit)?,
        private val afterSave: (() -> Unit)?,
        private val beforeRestore: (() -> Unit)?,
        private val afterRestore: (() -> Unit)?
    ) : Setting {

        override var value: Any? = initialValue
            private set
        private var originalValue: Any? = initialValue

        // Stays UNINITIALIZED until updateLock runs from onInitialize.
        private var lockState = LockState.UNINITIALIZED

        // Runs after the fields above, so a pending parcel value overrides the initial value
        init {
            // The list size before adding this delegate is its own index, matching the slot order
            // used by writeToParcel.
            val indexOfThis = settingList.size
            parcelCaches.getOrNull(indexOfThis)?.let {
                restoreFromParcel(it)
                parcelCaches[indexOfThis] = null
            }

            settingList += this
            // Accumulates with OR, so one revertible setting makes the whole object revertible.
            anyRevertible = isAnyRevertible() || revertStrategy != RevertStrategy.NONE
        }

        @Suppress("UNCHECKED_CAST")
        override operator fun getValue(thisRef: Settings<*>, property: KProperty<*>): T {
            return when (lockState) {
                // A locked setting reads as its initial value, although updateLock has stored null
                // into value.
                LockState.UNINITIALIZED, LockState.UNLOCKED -> value
                else -> originalValue
            } as T
        }

        fun store(value: Any?) {
            this.value = value
        }

        override fun save(): Any? {
            // afterSave runs in finally, so it still fires when the copy throws.
            beforeSave?.invoke()
            try {
                return SaveState.copyByStrategy(value, revertStrategy)
            } finally {
                afterSave?.invoke()
            }
        }

        override fun restore(saveValue: Any?): Boolean {
            beforeRestore?.invoke()
            try {
                // Copied per strategy before the branch; the REVERTIBLE_INTERFACE and plain-store
                // branches use this copy, while the list branch reads saveValue directly.
                val tmpValue = SaveState.copyIfCloneRevert(saveValue, revertStrategy)
                when (revertStrategy) {
                    RevertStrategy.SETTINGS_LIST_REVERT -> {
                        // Refills the existing list in place instead of replacing it; entries that
                        // are not SettingsListHistoryItem are dropped.
                        val targetValue = value as MutableList<Settings<*>>
                        targetValue.clear()
                        for (it in saveValue as List<*>) {
                            if (it is SaveState.SettingsListHistoryItem) {
                                it.revertLayerSettings()
                                targetValue.add(it.layerSettings)
                            }
                        }
                    }
                    RevertStrategy.REVERTIBLE_INTERFACE -> {
                        (value as? Revertible)?.restoreFrom(tmpValue)
                    }
                    RevertStrategy.NONE -> {
                        // ignore
                    }
                    else -> {
                        store(tmpValue)
                    }
                }
                // Returns true whenever no exception escapes, including for RevertStrategy.NONE.
                return true
            } finally {
                afterRestore?.invoke()
            }
        }


        override operator fun setValue(thisRef: Settings<*>, property: KProperty<*>, value: Any?) {
            when (lockState) {
                // Only an unlocked setting notifies, once per name in callOnChange.
                LockState.UNLOCKED -> {
                    store(value)
                    for (it in callOnChange) {
                        notifyStateChanged(it)
                    }
                }
                LockState.LOCKED -> {
                    Log.i("IMGLY", "INFO: Your current licence, doesn't allow editing ${thisRef::class.java.simpleName}. Your changes are ignored")
                }
                // Writes during construction are kept but send no events.
                LockState.UNINITIALIZED -> store(value)
            }
        }

        override fun isDirty(): Boolean {
            return when (lockState) {
                LockState.UNLOCKED -> {
                    // Uses equals, so a value set back to its initial content is no longer dirty.
                    isRevertible && originalValue != value
                }
                else -> {
                    false
                }
            }
        }

        override fun restoreFromParcel(parcelCache: ParcelCache) {
            type?.let {
                // Collections are rebuilt as a fresh instance of the declared type; a read value
                // that is not a Collection leaves it empty. With a null type nothing is stored,
                // matching ParcelCache writing null for untyped settings.
                if (Collection::class.java.isAssignableFrom(it)) {
                    val classInstance = it.safeClass.newInstance() as MutableCollection<Any?>

                    val readValue = parcelCache.value
                    if (readValue is Collection<*>) {
                        classInstance.addAll(readValue)
                    }
                    store(classInstance)
                } else {
                    store(parcelCache.value)
                }
            }
        }

        override fun updateLock() {
            if (isLicensed(toolType)) {
                lockState = LockState.UNLOCKED
            } else {
                // Clears the stored value; reads then fall back to originalValue through getValue.
                store(null)
                lockState = LockState.LOCKED
            }
        }
    }

    /**
     * The delegate for settings declared with named arguments, typed by their value so that they
     * parcel; skipNotify leaves out the change events.
     */
    inline fun <reified T : Any> Setting(
        defaultValue: T? = null,
        revertStrategy: RevertStrategy,
        states: Array<String> = arrayOf(),
        skipNotify: Boolean = false
    ) = typedSetting(defaultValue, T::class.javaObjectType, revertStrategy, if (skipNotify) arrayOf() else states)

    /**
     * Revertible exactly when the strategy is not NONE; no tool type or save and restore hooks are
     * attached.
     */
    @PublishedApi
    @Suppress("UNCHECKED_CAST")
    internal fun <T> typedSetting(defaultValue: T?, type: Class<*>, revertStrategy: RevertStrategy, states: Array<String>) =
        SettingDelegate(
            defaultValue as T, type, revertStrategy, revertStrategy != RevertStrategy.NONE, states, null, null, null, null, null
        )

    /**
     * True as soon as any setting reports dirty, so an object with no settings is never valid.
     */
    override fun isValid(): Boolean {
        for (it in settingList) {
            if (it.isDirty()) {
                return true
            }
        }
        return false
    }

    fun dump(): Array<Any?> {
        return Array(settingList.size) {
            val setting = settingList[it]
            @Suppress("IMPLICIT_CAST_TO_ANY")
            if (setting.type == null) {
                DumpValue.Value(setting.save())
            } else {
                setting.save()
            }
        }
    }

    // The history snapshots (Settings.SaveState) keep these settings by index.
    fun isIndexedRevertible() = isAnyRevertible()
    fun getIndexedValues(): Array<Any?> = dump()
    fun getIndexedChangeFlags(): Array<Boolean> = saveFlags
    /**
     * A null array restores nothing and yields false.
     */
    fun restoreIndexedValues(values: Array<Any?>?) = values != null && restoreDump(values)

    fun isAnyRevertible(): Boolean {
        return anyRevertible
    }

    open fun allowsEditing(): Boolean {
        return true
    }

    open fun isLicensed(toolType: ToolType?): Boolean {
        return allowsEditing()
    }

    /**
     * Revert to a previous state of this object.
     * It use internally the restore function obviously.
     *
     * @param dump Like the the Array you get from [dump]
     */
    fun restoreDump(dump: Array<Any?>): Boolean {
        var wasRevertible = false
        // Assumes dump has at least settingList.size entries in the same order as dump produced.
        for (it in settingList.withIndex()) {

            val dumpedValue = dump[it.index]
            // Unset and Unparcelable.Marker slots leave the setting untouched. For example,
            // [Unset, Value(null), 5] skips the first, restores null into the second and 5 into
            // the third.
            if (dumpedValue is DumpValue.Unset || dumpedValue is Unparcelable.Marker) {
                // ignore unset
                continue
            }
            val isRevertible =
                if (dumpedValue is DumpValue.Value) it.value.restore(dumpedValue.value)
                else it.value.restore(dumpedValue)
            // Since restore returns true on completion, the result is true once any slot is not
            // skipped.
            if (isRevertible && !wasRevertible) {
                wasRevertible = true
            }
        }
        return wasRevertible
    }

    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any {
        return super.clone()
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)

        // The count comes first so the reading constructor knows how many caches follow.
        dest.writeInt(settingList.size)
        for (it in settingList) {
            dest.writeParcelable(ParcelCache(it), 0)
        }
    }


    constructor() : super() {}
    /**
     * Delegates registered before this body are restored here; subclass delegates are created
     * afterwards and take their entry in their own init block.
     */
    constructor(parcel: Parcel?) : super(parcel) {
        parcel?.apply {
            val classLoader = ParcelCache::class.java.classLoader
            for (it in 0 until readInt()) {
                parcelCaches.add(readParcelable(classLoader))
            }

            for ((i, it) in settingList.withIndex()) {
                // Fails if the parcel held fewer entries than settings already registered.
                it.restoreFromParcel(parcelCaches[i]!!)
                parcelCaches[i] = null
            }
        }
    }

    override fun onInitialize() {
        super.onInitialize()
        for (it in settingList) {
            it.updateLock()
        }
    }

    /**
     * Common contract for delegates, so settingList can hold them without their value type.
     */
    interface Setting {
        operator fun getValue(thisRef: Settings<*>, property: KProperty<*>): Any?
        operator fun setValue(thisRef: Settings<*>, property: KProperty<*>, value: Any?)

        fun save(): Any?
        fun restore(saveValue: Any?): Boolean
        fun isDirty(): Boolean
        fun restoreFromParcel(parcelCache: ParcelCache)
        fun updateLock()

        val type: Class<*>?
        val value: Any?
        val isRevertible: Boolean
    }

    enum class LockState {
        UNLOCKED,
        LOCKED,
        UNINITIALIZED
    }

    /**
     * Parcel form of one setting: the type class is written as a serializable (read back as null
     * if not a Class), then the value through ParcelValues for that type.
     */
    class ParcelCache : ParcelSupport {
        val value: Any?
        val type: Class<*>?

        constructor(setting: Setting) {
            this.type = setting.type
            // Untyped settings carry a null value, so their content is not parcelled.
            this.value = if (type != null) {
                setting.value
            } else null
        }

        constructor(parcel: Parcel) {
            val readObject = parcel.readSerializable()
            this.type = if (readObject is Class<*>) {
                readObject
            } else {
                null
            }
            this.value = ParcelValues.readValue(parcel, type)
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeSerializable(type)
            ParcelValues.writeValue(parcel, value, type)
        }

        companion object Defaults {
            /**
             * JvmField exposes CREATOR as a static field, which Parcel's reflective lookup of
             * Parcelable creators requires.
             */
            @JvmField
            val CREATOR = object : Parcelable.Creator<ParcelCache> {
                override fun createFromParcel(parcel: Parcel): ParcelCache {
                    return ParcelCache(parcel)
                }

                override fun newArray(size: Int): Array<ParcelCache?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }

}
