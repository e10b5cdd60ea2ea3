/*
 * Hands over a Context once one exists; a lambda can implement it.
 */
package app.context

import android.content.Context

fun interface ContextListener {
    fun onContextAvailable(context: Context)
}
