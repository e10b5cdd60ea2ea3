/*
 * Loads the class named by the component of this app's own launch intent, returning null when that
 * class cannot be found.
 */
package app.launcher

import android.content.Context

abstract class LauncherClassFinder private constructor() {
    companion object {
        @JvmStatic
        @Suppress("unused")
        fun findLauncherClass(context: Context): Class<*>? {
            val packageName = context.applicationContext.packageName
            val intent = context.applicationContext.packageManager
                    .getLaunchIntentForPackage(packageName)

            // A package without a launch intent, or an intent without a component, throws here
            // instead of returning null.
            val launchName = intent!!.component!!.className
            try {
                return Class.forName(launchName)
            } catch (e: ClassNotFoundException) {
                e.printStackTrace()
            }

            return null
        }
    }
}
