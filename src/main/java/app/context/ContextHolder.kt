/*
 * Holds one Android Context and tells registered listeners when it is set. A listener added while
 * a context is stored gets it at once. The copy-on-write set lets setContext iterate while
 * listeners change. Clearing notifies no one.
 */
package app.context

import android.content.Context
import java.util.concurrent.CopyOnWriteArraySet

class ContextHolder {
    @Volatile var context: Context? = null
        private set

    private val contextListeners = CopyOnWriteArraySet<ContextListener>()

    fun setContext(context: Context) {
        this.context = context
        for (contextListener in this.contextListeners) {
            contextListener.onContextAvailable(context)
        }
    }

    fun clearContext() {
        this.context = null
    }

    fun addListener(contextListener: ContextListener) {
        // Reads the volatile field once, so the null check and the callback see the same value.
        val storedAppContext = this.context
        if (storedAppContext != null) {
            contextListener.onContextAvailable(storedAppContext)
        }
        contextListeners.add(contextListener)
    }

    fun removeListener(contextListener: ContextListener) {
        contextListeners.remove(contextListener)
    }
}
