/*
 * Turns actions into activity starts: runApp launches the app's own launch activity, optionally
 * carrying an action, and runWebview opens an action's url in a Custom Tab. The Custom Tab builder
 * is read from CustomTabProvider on every call, so a builder set later is picked up.
 */
package pl.quamerio.push.fcm.action

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import pl.quamerio.push.extension.canBeHandled
import pl.quamerio.push.fcm.CustomTabProvider
import pl.quamerio.push.fcm.NotificationActionBroadcast

class ActionProcessor(private val customTabProvider: CustomTabProvider) {

    /**
     * Opens the app's launch activity; a given action travels with it for ActivityLifecycleHandler.
     */
    fun runApp(context: Context, action: Action? = null) {
        // Each step ends the chain on null: with no launch intent for the package, or with
        // canBeHandled rejecting it, nothing is started and no error is raised.
        context.packageManager.getLaunchIntentForPackage(context.packageName)
            ?.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            ?.apply { action?.let { putExtra(NotificationActionBroadcast.EXTRA_ACTION, it) } }
            ?.takeIf { it.canBeHandled(context) }
            ?.let { context.startActivity(it) }
    }

    /**
     * Opens the action's url in a Custom Tab made by the current builder.
     */
    fun runWebview(activity: Activity, action: Action) {
        // A null url returns before any intent is built.
        val url = Uri.parse(action.url ?: return)
        val customTabsIntent = customTabProvider.customTabBuilder.build()
        if (customTabsIntent.intent.setData(url).canBeHandled(activity)) {
            customTabsIntent.launchUrl(activity, url)
        }
    }
}
