/*
 * Ties one observer object to event delivery. Each callXEvent method looks up the event name in
 * one of the registry's three call maps and invokes that function with this binding and the held
 * instance. clearInstance sets the instance to null, after which event calls return false and
 * timed callbacks are dropped. As a CallHandler it lets the invoked functions schedule delayed
 * callbacks, check initStates, and fetch state models from stateHandler. Delayed callbacks flow
 * sendTimedEvent, then TimeOutObject, then onTimeOut, then notifyCallback.
 */
package app.events

import editor.delegates.lazyMap
import editor.model.CallHandler
import editor.model.CallHandler.EventCallback
import editor.model.CallRegistry
import editor.model.CallRegistry.CallFunction
import ly.img.android.pesdk.backend.model.state.manager.StateModel
import ly.img.android.pesdk.utils.TimeOutObject

class StateEventBinding(obj: Any, accessorInterface: CallRegistry, val initStates: HashSet<String>, var stateHandler: StateHandler) : CallHandler, TimeOutObject.Callback<EventCallback> {

    var instance: Any? by lazyMap(obj)
    private val synchronyCalls = accessorInterface.synchronyCalls
    private val mainThreadCalls = accessorInterface.mainThreadCalls
    private val workerThreadCalls = accessorInterface.workerThreadCalls
    private val timeOutCallbacks = HashMap<EventCallback, TimeOutObject<EventCallback>>()

    init {
        // The registry's init function runs once here, with isOnMainThread set to false, and only
        // if instance is not null.
        instance?.also { accessorInterface.initCall.call(this, it, false) }
    }

    override fun sendTimedEvent(timeMillis: Int, rawObject: Any, callback: EventCallback) {
        // Each callback keeps one TimeOutObject, so sending the same callback again reuses the one
        // created first. When it fires, onTimeOut forwards it to notifyCallback.
        timeOutCallbacks.getOrPut(callback) { TimeOutObject<EventCallback>().setCallback(this) }.schedule(timeMillis, callback)
    }

    override fun hasEvent(event: String): Boolean {
        return initStates.contains(event)
    }

    override fun onTimeOut(callback: EventCallback) {
        notifyCallback(callback)
    }

    override fun getStateManager(stateClass: Class<*>): StateModel {
        return stateHandler[stateClass as Class<StateModel>]
    }

    /**
     * Returns false only when instance is null; an event that has no function in the map still
     * returns true.
     */
    fun callMainThreadEvent(event: String, isOnMainThread: Boolean): Boolean {
        (mainThreadCalls[event] as CallFunction?)?.call(this, instance ?: return false, isOnMainThread)
        return true
    }

    fun callSynchronyEvent(event: String, isOnMainThread: Boolean): Boolean {
        (synchronyCalls[event] as CallFunction?)?.call(this, instance ?: return false, isOnMainThread)
        return true
    }

    fun callWorkerThreadEvent(event: String, isOnMainThread: Boolean): Boolean {
        (workerThreadCalls[event] as CallFunction?)?.call(this, instance ?: return false, isOnMainThread)
        return true
    }

    fun notifyCallback(rawCallback: EventCallback) {
        // After clearInstance, timed callbacks that fire return without calling anything.
        rawCallback.call(this, instance ?: return)
    }

    fun clearInstance() {
        instance = null
    }
}
