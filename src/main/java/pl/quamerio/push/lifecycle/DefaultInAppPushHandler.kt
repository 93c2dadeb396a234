/*
 * Shows a push message as an AlertDialog with its title and body. Each button press or cancel
 * becomes a PendingIntent from NotificationActionBroadcast, which is sent at once. With no action
 * buttons, a main action gives OK and Cancel, and a missing action gives only OK. The first action
 * button takes the negative slot and the second takes the positive slot.
 */
package pl.quamerio.push.lifecycle

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import pl.quamerio.push.fcm.NotificationActionBroadcast
import pl.quamerio.push.fcm.PushMessage
import pl.quamerio.push.fcm.action.Action
import pl.quamerio.push.service.PushStatusService
import java.security.SecureRandom

open class DefaultInAppPushHandler : InAppPushHandler {

    override fun handleLastPush(activity: Activity, pushMessage: PushMessage) {
        showDialog(activity, pushMessage)
    }

    private fun showDialog(activity: Activity, pushMessage: PushMessage) {
        // Cancelling with back or an outside tap reports the dialog as dismissed.
        val dialogBuilder = AlertDialog.Builder(activity)
                .setTitle(pushMessage.title)
                .setMessage(pushMessage.body)
                .setOnCancelListener { sendCancelActionIntent(activity, pushMessage) }

        // The first block acts only when the button list is null or empty, and the second only
        // when it has entries, so they never both set buttons; entries after the second are not
        // shown.
        dialogBuilder.apply {
            //if no additional buttons are set
            if (pushMessage.actions?.actionButton.isNullOrEmpty()) {
                val mainAction = pushMessage.action
                //there is an action attached
                if (mainAction != null) {
                    setPositiveButton(android.R.string.ok) { _, _ ->
                        sendActionIntent(context, pushMessage, mainAction)
                    }
                    setNegativeButton(android.R.string.cancel) { _, _ ->
                        sendCancelActionIntent(context, pushMessage)
                    }
                } else {
                    // With no action to run, OK only reports the dismissal, the same as
                    // cancelling.
                    setPositiveButton(android.R.string.ok) { _, _ ->
                        sendCancelActionIntent(context, pushMessage)
                    }
                }
            }
        }.apply {
            //additional buttons are set. create OnClickListeners
            pushMessage.actions?.actionButton?.getOrNull(0)?.let { actionButton ->
                this.setNegativeButton(actionButton.text) { _, _ ->
                    actionButton.action?.let { action ->
                        sendActionIntent(activity, pushMessage, action)
                    }
                }
            }

            // Pressing a button whose action is null just closes the dialog without sending
            // anything.
            pushMessage.actions?.actionButton?.getOrNull(1)?.let { actionButton ->
                this.setPositiveButton(actionButton.text) { _, _ ->
                    actionButton.action?.let { action ->
                        sendActionIntent(activity, pushMessage, action)
                    }
                }
            }

        }
                .show()
    }

    private fun sendActionIntent(context: Context, pushMessage: PushMessage, action: Action) {
        // A new random request code for each send keeps the system from matching this
        // PendingIntent to an earlier one built from the same call.
        NotificationActionBroadcast.getActionPendingIntent(context, pushMessage, action, requestCode = SecureRandom().nextInt()).send()
    }

    private fun sendCancelActionIntent(context: Context, pushMessage: PushMessage) {
        NotificationActionBroadcast.getCancelPendingIntent(context, pushMessage, SecureRandom().nextInt(), PushStatusService.DETAILS_DIALOG_DISMISS_ACTION).send()
    }
}
