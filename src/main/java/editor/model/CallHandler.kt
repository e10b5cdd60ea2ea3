package editor.model

import ly.img.android.pesdk.backend.model.state.manager.StateModel

/**
 * What a handler of a CallRegistry sees: the events seen so far, the state models, and a timer
 * for deferred calls. The registries ask under several names, which all lead to the same members.
 */
interface CallHandler {
    fun hasEvent(event: String): Boolean

    fun getStateManager(stateClass: Class<*>): StateModel

    fun sendTimedEvent(timeMillis: Int, rawObject: Any, callback: EventCallback)

    fun hasChanged(event: String) = hasEvent(event)
    fun hasChange(event: String) = hasEvent(event)
    fun isChanged(event: String) = hasEvent(event)
    fun hasCall(event: String) = hasEvent(event)
    fun contains(event: String) = hasEvent(event)

    @Suppress("UNCHECKED_CAST")
    fun <T : StateModel> getStateModel(stateClass: Class<T>): T = getStateManager(stateClass) as T
    fun <T : StateModel> getState(stateClass: Class<T>): T = getStateModel(stateClass)
    fun <T : StateModel> getModel(stateClass: Class<T>): T = getStateModel(stateClass)
    fun <T : StateModel> getSettings(stateClass: Class<T>): T = getStateModel(stateClass)

    fun scheduleCall(timeMillis: Int, rawObject: Any, callback: EventCallback) = sendTimedEvent(timeMillis, rawObject, callback)

    fun interface EventCallback {
        fun call(handler: CallHandler, target: Any)
    }
}
