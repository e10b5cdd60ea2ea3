/*
 * Registers named events, each with an undo-stack flag, and adds or removes subscriber objects.
 */
package events

interface EventDispatcherInterface {
    fun registerEvent(event: String, changeUndoStack: Boolean)
    fun subscribe(instance: Any)
    fun unsubscribe(instance: Any)
}
