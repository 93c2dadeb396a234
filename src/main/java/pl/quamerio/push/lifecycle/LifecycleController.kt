/*
 * Public entry point that forwards an activity's new intent to the internal activity lifecycle
 * handler, so notification actions in it are processed.
 */
package pl.quamerio.push.lifecycle

import android.app.Activity
import android.content.Intent
import pl.quamerio.push.di.quamerio

class LifecycleController internal constructor(
        private val activityLifecycleHandler: ActivityLifecycleHandler = quamerio().activityLifecycleHandler
) {

    fun processOnNewIntent(activity: Activity, intent: Intent?) {
        activityLifecycleHandler.onNewIntent(activity, intent)
    }

}
