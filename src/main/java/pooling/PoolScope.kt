package pooling

import core.ObjectPool
import pool.Poolable

/**
 * Collects pooled objects used in one pass so that a single [recycle] returns all of them, and
 * then the scope itself, to their pools.
 */
class PoolScope : Poolable {
    private val members = ArrayList<Poolable>()
    private var next: Poolable? = null

    /** Registers [item] with this scope and returns it. */
    fun <T : Poolable> add(item: T): T {
        members.add(item)
        return item
    }

    override fun getParent(): Poolable? = next

    override fun setParent(parent: Poolable?) {
        next = parent
    }

    override fun recycle() {
        for (i in members.indices.reversed()) members[i].recycle()
        members.clear()
        release(this)
    }

    companion object : ObjectPool<PoolScope>(64, { PoolScope() }) {
        @JvmStatic
        fun obtain(): PoolScope = acquire()
    }
}
