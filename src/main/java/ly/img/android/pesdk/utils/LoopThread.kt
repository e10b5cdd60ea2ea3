package ly.img.android.pesdk.utils

/**
 * A named thread that runs [loop] once, handing itself in: the loop runs while [isRunning], and
 * may [pause] until another thread calls [wake]. [finish] waits for the loop to end.
 */
class LoopThread(name: String, private val loop: (LoopThread) -> Unit) : Thread(name) {
    @Volatile
    var isRunning = true

    private val gate = Object()

    override fun run() = loop(this)

    /** Waits until [wake] is called, or [PAUSE_MS] at most (the caller may hold a lock [wake]'s caller needs). */
    fun pause() = synchronized(gate) { gate.wait(PAUSE_MS) }

    fun wake() = synchronized(gate) { gate.notifyAll() }

    /** Wakes the loop and waits for it to end. */
    fun finish() {
        wake()
        if (isAlive && currentThread() !== this) join()
    }

    private companion object {
        const val PAUSE_MS = 1L
    }
}
