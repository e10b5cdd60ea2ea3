package app.threading

import kotlin.concurrent.thread

/** Runs long work, such as an export without a stage view, on a thread of its own. */
object BackgroundExecutor {
    fun execute(block: () -> Unit) {
        thread(name = "BackgroundExecutor", isDaemon = true) { block() }
    }
}
