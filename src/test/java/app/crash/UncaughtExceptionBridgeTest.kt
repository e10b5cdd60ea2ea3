package app.crash

import kotlinx.coroutines.DelicateCoroutinesApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@OptIn(DelicateCoroutinesApi::class)
@RunWith(RobolectricTestRunner::class)
class UncaughtExceptionBridgeTest {
    private fun uncaughtAfterFailingCoroutine(bridge: Boolean): Throwable? {
        var uncaught: Throwable? = null
        val previous = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { _, e -> uncaught = e }
        try {
            val context = if (bridge) Dispatchers.Default + UncaughtExceptionBridge() else Dispatchers.Default
            runBlocking { GlobalScope.launch(context) { throw IllegalStateException("failed") }.join() }
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(previous)
        }
        return uncaught
    }

    @Test
    fun failingCoroutineEndsInTheBridgeInsteadOfTheThread() {
        assertEquals("failed", uncaughtAfterFailingCoroutine(bridge = false)?.message)
        assertNull(uncaughtAfterFailingCoroutine(bridge = true))
    }
}
