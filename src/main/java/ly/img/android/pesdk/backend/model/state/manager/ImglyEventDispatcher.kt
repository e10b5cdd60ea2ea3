/*
 * Connects state objects to named event channels. subscribe looks up a per-class call table, built
 * once from the generated accessors of the class and its superclasses and cached across all
 * dispatchers. It then wraps the instance in a StateEventBinding and adds that binding as a
 * synchronous, main-thread or worker observer to the channel of each call name. registerEvent
 * records the name and makes its channel dispatch. Channels are created lazily under a read-write
 * lock, and bindings live in a weak map under a fair lock until unsubscribe clears them.
 */
package ly.img.android.pesdk.backend.model.state.manager

import androidx.annotation.Keep
import app.events.EventDispatcher
import events.EventDispatcherInterface
import app.events.SettingsHolder
import app.events.StateEventBinding
import app.events.StateHandler
import editor.model.CallHandler
import editor.model.CallRegistry
import generated.GeneratedSdk
import java.util.WeakHashMap
import java.util.concurrent.locks.ReentrantLock
import java.util.concurrent.locks.ReentrantReadWriteLock
import kotlin.concurrent.read
import kotlin.concurrent.withLock
import kotlin.concurrent.write

/**
 * Holds the logic for the event-handling in the state manager.
 */
class ImglyEventDispatcher @Keep internal constructor(private val stateHandler: StateHandler) : EventDispatcherInterface {
    /**
     * Fair lock that serialises subscribe and unsubscribe, so a binding is created and attached to
     * its channels at most once per live instance.
     */
    private var lock = ReentrantLock(true)
    private val eventNames = HashSet<String>()
    private val eventChannels = HashMap<String, EventDispatcher>()
    private val channelsLock = ReentrantReadWriteLock()
    /**
     * Weak keys: an instance that is no longer referenced elsewhere can drop out of this map
     * without unsubscribe being called.
     */
    private val boundObjects = WeakHashMap<Any, StateEventBinding>()

    /**
     * Per-class union of generated call functions, keyed by event name and split by the thread the
     * call runs on.
     */
    private class EventCallTable(startClass: Class<*>) : CallRegistry {
        override val synchronyCalls = HashMap<String, CallRegistry.CallFunction>()
        override val mainThreadCalls = HashMap<String, CallRegistry.CallFunction>()
        override val workerThreadCalls = HashMap<String, CallRegistry.CallFunction>()
        override lateinit var initCall: CallRegistry.CallFunction

        init {
            var currentClass: Class<*> = startClass

            var init = false

            // Merge the generated accessors of the class hierarchy; subclass entries win.
            while (currentClass.simpleName != "Object" && currentClass.simpleName != "Any") {
                val accessors = eventAccessors[currentClass]
                accessors?.let { accessor ->
                    if (!init) {
                        initCall = accessor.initCall
                        init = true
                    }
                    accessor.synchronyCalls.forEach { sync ->
                        if (synchronyCalls[sync.key] == null) {
                            synchronyCalls[sync.key] = sync.value
                        }
                    }
                    accessor.mainThreadCalls.forEach { main ->
                        if (mainThreadCalls[main.key] == null) {
                            mainThreadCalls[main.key] = main.value
                        }
                    }
                    accessor.workerThreadCalls.forEach { worker ->
                        if (workerThreadCalls[worker.key] == null) {
                            workerThreadCalls[worker.key] = worker.value
                        }
                    }
                }
                currentClass = currentClass.superclass
            }

            // With no accessor anywhere in the hierarchy, initCall gets a function that does
            // nothing, so the lateinit property is always set.
            if (!init) {
                initCall = object : CallRegistry.CallFunction {
                    override fun call(
                        caller: CallHandler,
                        rawObject: Any,
                        initialize: Boolean
                    ) {
                    }
                }
            }
        }
    }

    /**
     * Adds the name to the shared set before dispatching; the channel is created if this is the
     * first use of the name.
     */
    override fun registerEvent(event: String, changeUndoStack: Boolean) {
        eventNames.add(event)
        with(getEventChannel(event)) {
            dispatchEvent(changeUndoStack)
        }
    }

    override fun subscribe(instance: Any) {
        val classCallTable = getEventCallTable(instance::class.java)
        lock.withLock {
            // getOrPut makes a second subscribe of the same instance a no-op: no new binding and
            // no duplicate observers.
            boundObjects.getOrPut(instance) {
                StateEventBinding(
                    instance,
                    classCallTable,
                    eventNames,
                    stateHandler
                ).also {
                    // One binding observes every channel named in the table, once per thread kind;
                    // a name present in several maps is observed in each.
                    classCallTable.synchronyCalls.keys.forEach { call ->
                        getEventChannel(call).addSynchronyObserver(it)
                    }
                    classCallTable.mainThreadCalls.keys.forEach { call ->
                        getEventChannel(call).addMainThreadObserver(it)
                    }
                    classCallTable.workerThreadCalls.keys.forEach { call ->
                        getEventChannel(call).addWorkerObserver(it)
                    }
                }
            }
        }
    }

    override fun unsubscribe(instance: Any) {
        lock.withLock {
            // Unknown instances give null, so this is a no-op for them; clearInstance is only
            // called on a binding that was found.
            boundObjects.remove(instance)?.clearInstance()
        }
    }

    /**
     * Read lock first for the common hit; on a miss the read lock is already released before the
     * write lock is taken, since a held read lock cannot be upgraded.
     */
    private fun getEventChannel(name: String) = channelsLock.read {
        eventChannels[name]
    } ?: channelsLock.write {
        // getOrPut repeats the lookup under the write lock, so two threads that both missed still
        // end up with one channel.
        eventChannels.getOrPut(name) {
            EventDispatcher(name)
        }
    }

    /**
     * Same read-then-write pattern as getEventChannel, over the companion cache, so each class's
     * table is built once and shared by all dispatcher instances.
     */
    private fun getEventCallTable(clazz: Class<*>): EventCallTable {
        return (cacheLock.read { classCallCache[clazz] }
            ?: cacheLock.write {
                classCallCache.getOrPut(clazz) {
                    EventCallTable(clazz)
                }
            })
    }

    companion object {
        private val cacheLock = ReentrantReadWriteLock()
        private val classCallCache = HashMap<Class<*>, EventCallTable>()

        // Accessors generated at build time, keyed by the class they belong to.
        @Suppress("UNCHECKED_CAST")
        private val eventAccessors: HashMap<Class<*>, CallRegistry> = try {
            // Read when the companion is first initialised; a missing generated class surfaces as
            // NoClassDefFoundError and is rethrown as the setup error below.
            GeneratedSdk.eventAccessors as HashMap<Class<*>, CallRegistry>
        } catch (e: NoClassDefFoundError) {
            throw sdkClassesMissingError()
        }

        private fun sdkClassesMissingError(): RuntimeException {
            return RuntimeException("-->\n            \u250c\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2510\n            \u2502 Error: Unable to find autogenerated SDK classes!                                \u2502\n            \u2502 This issue is likely due to a misconfiguration in Gradle.                       \u2502\n            \u2502                                                                                 \u2502\n            \u2502 To resolve this issue, please follow our Getting Started guide to properly      \u2502\n            \u2502 set up the SDK. Visit:                                                          \u2502\n            \u2502 https://sdk.example/docs/vesdk/android/getting-started/integration/             \u2502\n            \u2502                                                                                 \u2502\n            \u2502 If you use Kotlin 1.7.0 - 1.7.20 and KAPT, this is a source path bug in kotlin, \u2502   \n            \u2502 you should update to 1.7.21, manually add the source path or use KSP.           \u2502\n            \u2502                                                                                 \u2502\n            \u2502 If you already use KSP, ensure that the KSP (Kotlin Symbol Processing) plugin   \u2502\n            \u2502 is configured and applied correctly to your project.                            \u2502\n            \u2514\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2518")
        }

        /**
         * Lets generated code populate a settings holder, with the same translation of a missing
         * generated class into the setup error.
         */
        @JvmStatic
        fun initSettingsHolder(settingsHolder: SettingsHolder) {
            try {
                GeneratedSdk.initSettings(settingsHolder)
            } catch (e: NoClassDefFoundError) {
                throw sdkClassesMissingError()
            }
        }
    }
}
