/*
 * Contract for reacting to the app entering the foreground or background once init has run.
 */
package pl.quamerio.push.lifecycle

import android.content.Context

interface AppLifecycleDelegate {
    fun init(context: Context)
    fun onAppInForeground(context: Context?)
    fun onAppInBackground()
}
