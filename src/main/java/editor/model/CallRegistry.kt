package editor.model

/**
 * The event handlers of one class: event name to handler, for each thread that runs them, plus
 * the call made once when an instance is bound.
 */
interface CallRegistry {
    val synchronyCalls: Map<String, CallFunction>
    val mainThreadCalls: Map<String, CallFunction>
    val workerThreadCalls: Map<String, CallFunction>
    val initCall: CallFunction

    fun interface CallFunction {
        fun call(caller: CallHandler, rawObject: Any, initialize: Boolean)
    }
}
