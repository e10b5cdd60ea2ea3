/*
 * Keeps a two-way index between listeners and the event names they subscribe to, guarded by one
 * read-write lock. register and unregister change both maps under the write lock, and dispatch
 * reads them under the read lock. A listener registered with an empty events array is stored under
 * the null key, receives every event, and is called before listeners of the specific name.
 */
package app.events

import java.util.concurrent.locks.ReentrantReadWriteLock

class CallbackRegistry {
    private val lock = ReentrantReadWriteLock()
    private val callbacksByEvent = mutableMapOf<String?, MutableList<StateHandler.StateListener>>()
    private val eventsByCallback = mutableMapOf<StateHandler.StateListener, Array<String>>()
    
    fun register(callback: StateHandler.StateListener, events: Array<String>): Any {
        val r = lock.readLock()
        // Read holds of this thread are released before taking the write lock and restored afterwards.
        val wasReadLocked = if (lock.writeHoldCount == 0) lock.readHoldCount else 0
        // ReentrantReadWriteLock cannot upgrade a read hold to a write hold, so asking for the
        // write lock while still reading would block forever. A thread that already holds the
        // write lock re-enters it and needs no release.
        repeat(wasReadLocked) { r.unlock() }
        val w = lock.writeLock()
        w.lock()
        try {
            eventsByCallback[callback] = events
            return if (events.isNotEmpty()) {
                events.forEach { event -> callbacksByEvent.getOrPut(event) { mutableListOf() }.add(callback) }
            } else callbacksByEvent.getOrPut(null) { mutableListOf() }.add(callback)
        } finally {
            // Getting the read holds back before the write lock is released is an allowed
            // downgrade, so no other writer can get in between.
            repeat(wasReadLocked) { r.lock() }
            w.unlock()
        }
    }
    
    fun unregister(callback: StateHandler.StateListener): Any? {
        val r = lock.readLock()
        val wasReadLocked = if (lock.writeHoldCount == 0) lock.readHoldCount else 0
        repeat(wasReadLocked) { r.unlock() }
        val w = lock.writeLock()
        w.lock()
        try {
            val events = eventsByCallback.remove(callback)
            return if (events != null && events.isNotEmpty()) {
                events.forEach { event -> callbacksByEvent[event]?.remove(callback) }
            } else callbacksByEvent[null]?.remove(callback)
        } finally {
            repeat(wasReadLocked) { r.lock() }
            w.unlock()
        }
    }
    
    fun dispatch(event: String, isOnMainThread: Boolean): Unit? {
        val r = lock.readLock()
        r.lock()
        try {
            // Both lists are copied, so a listener that registers or unregisters during its call
            // does not change the list being iterated.
            callbacksByEvent[null]?.toList()?.forEach { it.event(event, isOnMainThread) }
            return callbacksByEvent[event]?.toList()?.forEach { it.event(event, isOnMainThread) }
        } finally {
            r.unlock()
        }
    }
}
