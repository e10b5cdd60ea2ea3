package core

import pool.Poolable

/**
 * A pool of up to [capacity] free instances made by [factory]. The free instances are chained
 * through their parent link; [release] cleans an instance up and puts it back.
 */
open class ObjectPool<T : Poolable>(private val capacity: Int, private val factory: () -> T) {
    private var head: Poolable? = null
    private var size = 0

    open fun acquire(): T {
        synchronized(this) {
            val free = head
            if (free != null) {
                head = free.parent
                free.parent = null
                size--
                @Suppress("UNCHECKED_CAST")
                return free as T
            }
        }
        return factory()
    }

    fun release(item: T) {
        item.cleanup()
        synchronized(this) {
            if (size < capacity) {
                item.parent = head
                head = item
                size++
            }
        }
    }

    /** An instance that was never released goes back to the pool when it is collected. */
    fun onFinalize(item: T) {
        release(item)
    }
}
