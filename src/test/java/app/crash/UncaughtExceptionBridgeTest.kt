/*
 * Checks two things: that UncaughtExceptionBridge is found among the global coroutine exception
 * handlers loaded through ServiceLoader, and that a coroutine failing in GlobalScope still reaches
 * the thread's default uncaught exception handler.
 */
package app.crash

import java.util.ServiceLoader
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.DelicateCoroutinesApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@OptIn(DelicateCoroutinesApi::class)
@RunWith(RobolectricTestRunner::class)
class UncaughtExceptionBridgeTest {
    /**
     * Installs a recording default handler, runs a coroutine that throws, and restores the earlier
     * handler even if the run throws. It returns what the handler saw, or null if it saw nothing.
     */
    private fun uncaughtAfterFailingCoroutine(): Throwable? {
        var uncaught: Throwable? = null
        val previous = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { _, e -> uncaught = e }
        try {
            // join waits for the failed job to complete, and the test relies on the handler having
            // run by then.
            runBlocking { GlobalScope.launch(Dispatchers.Default) { throw IllegalStateException("failed") }.join() }
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(previous)
        }
        return uncaught
    }

    @Test
    fun aFailingCoroutinePassesTheGlobalBridgeAndReachesTheThreadsHandler() {
        // kotlinx-coroutines loads its global exception handlers so, and calls the thread's handler after them.
        val global = ServiceLoader.load(CoroutineExceptionHandler::class.java, CoroutineExceptionHandler::class.java.classLoader)
        // any stops at the first match, so other registered handlers don't affect the result.
        assertTrue(global.any { it is UncaughtExceptionBridge })
        assertEquals("failed", uncaughtAfterFailingCoroutine()?.message)
    }
}
