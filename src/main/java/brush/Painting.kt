package brush

import android.os.Parcel
import android.os.Parcelable
import events.Revertible
import java.util.concurrent.locks.ReentrantReadWriteLock

/**
 * The strokes of the brush tool. Readers hold [PaintChunks.readLock] while they look at the
 * strokes; a writer adds a batch between [PaintChunks.begin] and [PaintChunks.end]. Undo and redo
 * restore the list of strokes from a copy.
 */
class Painting() : Revertible, Parcelable {

    val paintChunks = PaintChunks()

    constructor(parcel: Parcel) : this() {
        paintChunks.replaceWith(parcel.createTypedArrayList(PaintChunk.CREATOR)!!)
    }

    /** Removes every stroke. */
    fun reset() = paintChunks.replaceWith(emptyList())

    override fun createCopy(): Any = paintChunks.snapshot()

    @Suppress("UNCHECKED_CAST")
    override fun restoreFrom(copy: Any) = paintChunks.replaceWith(copy as List<PaintChunk>)

    override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeTypedList(paintChunks.snapshot())

    override fun describeContents() = 0

    class PaintChunks {
        private val chunks = ArrayList<PaintChunk>()
        private val lock = ReentrantReadWriteLock(true)

        fun readLock() = lock.readLock().lock()

        fun readUnlock() = lock.readLock().unlock()

        /** Starts a batch of changes; the strokes can't be read until [end]. */
        fun begin() = lock.writeLock().lock()

        fun end() = lock.writeLock().unlock()

        /** Adds a stroke; called between [begin] and [end]. */
        fun add(chunk: PaintChunk) {
            chunks.add(chunk)
        }

        fun size() = chunks.size

        internal fun snapshot(): List<PaintChunk> {
            readLock()
            try {
                return ArrayList(chunks)
            } finally {
                readUnlock()
            }
        }

        internal fun replaceWith(list: List<PaintChunk>) {
            begin()
            try {
                chunks.clear()
                chunks.addAll(list)
            } finally {
                end()
            }
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Painting> = object : Parcelable.Creator<Painting> {
            override fun createFromParcel(source: Parcel) = Painting(source)
            override fun newArray(size: Int) = arrayOfNulls<Painting>(size)
        }
    }
}
