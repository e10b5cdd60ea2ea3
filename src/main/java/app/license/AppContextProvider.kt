/*
 * Keeps one application context in a ContextHolder for static access. Every getter throws
 * IllegalStateException until setContext has run.
 */
package app.license

import android.content.Context
import android.content.res.Resources
import app.context.ContextHolder

/**
 * The application context, set when the editor starts.
 */
object AppContextProvider {
    private val holder = ContextHolder()

    /**
     * Stores the application context, or the given context itself when it has none.
     */
    @JvmStatic
    fun setContext(context: Context) = holder.setContext(context.applicationContext ?: context)

    @JvmStatic
    val context: Context
        get() = holder.context ?: throw IllegalStateException("The editor has not been started, no application context is set")

    @JvmStatic
    val resources: Resources
        get() = context.resources

    /**
     * These methods are plain aliases of the two properties, for callers that use method syntax.
     */
    @JvmStatic
    fun getAppContext() = context

    @JvmStatic
    fun getAppResources() = resources

    @JvmStatic
    fun getAppResource() = resources

    @JvmStatic
    fun getSystemService(name: String): Any? = context.getSystemService(name)
}
