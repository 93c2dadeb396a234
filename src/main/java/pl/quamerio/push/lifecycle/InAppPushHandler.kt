package pl.quamerio.push.lifecycle

import android.app.Activity
import pl.quamerio.push.fcm.PushMessage

/**
 * Handler for showing the last Push on App's start.
 * The default [DefaultInAppPushHandler] shows a basic AlertDialog with message
 * and buttons specified in the Push.
 *
 * Custom view and behaviour may be defined by implementing this interface.
 */
interface InAppPushHandler  {

    /**
     * Shows the given Push message.
     * @param activity context of the last resumed Activity
     * @param pushMessage Push message to show
     * @see DefaultInAppPushHandler showing a simple AlertDialog
     */
    fun handleLastPush(activity: Activity, pushMessage: PushMessage)
}
