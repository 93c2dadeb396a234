/*
 * Tracks whether the app is in the foreground and passes notification actions found in intents to
 * the action processor. The first activity resumed after the app was hidden sets the flag and
 * tells the lifecycle delegate. A UI-hidden trim callback clears the flag and reports the
 * background state. Because the flag is checked first, later resumes do not repeat the foreground
 * call. Intents are checked when an activity is created without saved state, and again on
 * onNewIntent.
 */
package pl.quamerio.push.lifecycle

import android.app.Activity
import android.app.Application
import android.content.ComponentCallbacks2
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.os.Parcelable
import pl.quamerio.push.di.quamerio
import pl.quamerio.push.fcm.NotificationActionBroadcast
import pl.quamerio.push.fcm.action.Action
import pl.quamerio.push.fcm.action.ActionProcessor
import pl.quamerio.push.fcm.action.ActionType

internal class ActivityLifecycleHandler(
        private val lifecycleDelegate: AppLifecycleDelegate = quamerio().lifecycleDelegate,
        private val actionProcessor: ActionProcessor = quamerio().actionProcessor
) : Application.ActivityLifecycleCallbacks, ComponentCallbacks2, QuamerioLifecycle {

    private var isAppInForeground = false

    override fun onActivityPaused(activity: Activity?) {}

    override fun onLowMemory() {}

    override fun onConfigurationChanged(newConfig: Configuration?) {}

    //called when app is pushed to background
    override fun onTrimMemory(level: Int) {
        if (level == ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN) { //app in background
            isAppInForeground = false
            lifecycleDelegate.onAppInBackground()
        }
    }

    override fun onActivityStarted(activity: Activity) {}

    override fun onActivityDestroyed(activity: Activity) {}

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        // Only activities created fresh, not ones restored from saved state, have their launch
        // intent checked.
        if (savedInstanceState == null)
            handleIntent(activity, activity.intent)
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle?) {}

    override fun onActivityStopped(activity: Activity) {}

    /**
     * activity in foreground -> app in foreground
     */
    override fun onActivityResumed(activity: Activity?) {
        if (!isAppInForeground) {
            isAppInForeground = true
            lifecycleDelegate.onAppInForeground(activity)
        }
    }

    private fun handleIntent(activity: Activity, intent: Intent?) {
        if (intent != null && intent.hasExtra(NotificationActionBroadcast.EXTRA_ACTION)) {
            val action: Action = intent.getParcelableExtra<Parcelable>(NotificationActionBroadcast.EXTRA_ACTION) as Action
            // Removing the extra stops a later read of the same intent from running the action a
            // second time.
            intent.removeExtra(NotificationActionBroadcast.EXTRA_ACTION)

            // Only WEBVIEW actions are run here; other action types are dropped without effect.
            if (action.type == ActionType.WEBVIEW)
                actionProcessor.runWebview(activity, action)
        }
    }

    override fun onNewIntent(activity: Activity, intent: Intent?) {
        handleIntent(activity, intent)
    }

}
