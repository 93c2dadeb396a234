package pl.quamerio.push.lifecycle

import android.app.Activity
import android.content.Intent

/**
 * Covers intents that lifecycle callbacks never see.
 */
interface QuamerioLifecycle {

    /**
     * Some Intents may be processed directly by Quamerio.
     * Call this method in your Activity's [Activity.onNewIntent]
     */
    fun onNewIntent(activity: Activity, intent: Intent?)

}
