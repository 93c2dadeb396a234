/*
 * Handles the broadcasts sent by notification taps, dismissals and action buttons, which the
 * companion's three factories build. On each broadcast it first cancels the notification whose id
 * is in the intent. If a push message is attached, it queues a REACTED_ON status report and saves
 * the message id as the last interacted push. Then it dispatches: an attached Action goes to the
 * action handler, a TYPE_ACTION broadcast runs the message's own action or launches the app, and a
 * cancel broadcast stops after the report.
 */
package pl.quamerio.push.fcm

import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationManagerCompat
import pl.quamerio.push.di.quamerio
import pl.quamerio.push.fcm.action.Action
import pl.quamerio.push.fcm.action.ActionProcessor
import pl.quamerio.push.manager.PREFS_KEY_LAST_INTERACTED_PUSH
import pl.quamerio.push.manager.PreferencesManager
import pl.quamerio.push.service.PushStatusService
import pl.quamerio.push.service.model.Status

internal class NotificationActionBroadcast : BroadcastReceiver() {

    /**
     * Both dependencies are looked up from quamerio() when the receiver instance is created.
     */
    private val actionProcessor: ActionProcessor = quamerio().actionProcessor

    private val quamerioActionHandler = quamerio().quamerioActionHandler

    override fun onReceive(context: Context, intent: Intent?) {
        // Only getActionPendingIntent puts this extra, so tap and dismiss broadcasts cancel
        // notification id 0.
        val notificationId = intent?.getIntExtra(EXTRA_NOTIFICATION_ID, 0) ?: 0
        NotificationManagerCompat.from(context).cancel(notificationId)

        // A missing type counts as a cancel, so such a broadcast can report but never opens
        // anything.
        val actionType = intent?.getStringExtra(EXTRA_ACTION_TYPE) ?: TYPE_CANCEL

        val action = intent?.getParcelableExtra<Action>(EXTRA_ACTION)

        if (intent?.hasExtra(EXTRA_PUSH_MESSAGE) == true) {
            val pushMessage: PushMessage = intent.getParcelableExtra(EXTRA_PUSH_MESSAGE)

            val details = if (intent.hasExtra(EXTRA_DETAILS)) {
                intent.getStringExtra(EXTRA_DETAILS)
            } else {
                null
            }

            // The timestamp is in Unix seconds, for example 1700000000123 ms becomes 1700000000.
            // Without an id no report is queued, but the preference below is still written, as an
            // empty string.
            if (pushMessage.id != null) {
                PushStatusService.enqueueRequest(
                    context,
                    pushMessage.id!!,
                    Status.ReportPushStatus.REACTED_ON,
                    System.currentTimeMillis() / 1000,
                    action?.id,
                    details
                )
            }
            PreferencesManager.put(PREFS_KEY_LAST_INTERACTED_PUSH, pushMessage.id.orEmpty())
        }

        // An explicit button Action is checked first, because getActionPendingIntent also sets
        // TYPE_ACTION. The order of these checks decides which action runs.
        if (intent?.hasExtra(EXTRA_ACTION) == true && action != null) {
            quamerioActionHandler.handleAction(context, action)
        } else if (actionType == TYPE_ACTION) {
            val pushMessage: PushMessage? = intent?.getParcelableExtra(EXTRA_PUSH_MESSAGE)
            if (pushMessage?.action != null) {
                quamerioActionHandler.handleAction(context, pushMessage.action!!)
            } else {
                actionProcessor.runApp(context)
            }
        }
    }

    companion object {

        const val EXTRA_ACTION = "pl.quamerio.push.fcm.extra-action"

        const val EXTRA_PUSH_MESSAGE = "pl.quamerio.push.fcm.extra-push-message"

        const val EXTRA_NOTIFICATION_ID = "pl.quamerio.push.fcm.extra-notification-id"

        private const val EXTRA_ACTION_TYPE = "pl.quamerio.push.fcm.extra-action-type"

        private const val EXTRA_DETAILS = "pl.quamerio.push.fcm.extra-details"

        private const val TYPE_ACTION = "pl.quamerio.push.fcm.type-action"

        private const val TYPE_CANCEL = "pl.quamerio.push.fcm.type-cancel"

        /**
         * This is the tap path: TYPE_ACTION without an Action extra, so onReceive runs the
         * message's own action or opens the app.
         */
        fun getPendingIntent(
            context: Context,
            pushMessage: PushMessage,
            requestCode: Int,
            details: String? = null
        ): PendingIntent {
            val intent = Intent(context, NotificationActionBroadcast::class.java)
            intent.run {
                putExtra(EXTRA_PUSH_MESSAGE, pushMessage)
                putExtra(EXTRA_ACTION_TYPE, TYPE_ACTION)
                putExtra(EXTRA_DETAILS, details)
            }
            // FLAG_UPDATE_CURRENT swaps the extras of an existing PendingIntent with the same
            // request code and an equal intent. Extras do not count toward that match, so tap and
            // dismiss intents need different request codes.
            return PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT)
        }

        /**
         * This is the dismiss path: TYPE_CANCEL means onReceive reports and stores the id but
         * launches nothing.
         */
        fun getCancelPendingIntent(
            context: Context,
            pushMessage: PushMessage,
            requestCode: Int,
            details: String? = null
        ): PendingIntent {
            val intent = Intent(context, NotificationActionBroadcast::class.java)
            intent.run {
                putExtra(EXTRA_PUSH_MESSAGE, pushMessage)
                putExtra(EXTRA_ACTION_TYPE, TYPE_CANCEL)
                putExtra(EXTRA_DETAILS, details)
            }
            return PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT)
        }

        /**
         * No details extra is set here, so reports from buttons carry null details.
         */
        fun getActionPendingIntent(
            context: Context,
            pushMessage: PushMessage,
            action: Action,
            notificationId: Int? = null,
            requestCode: Int
        ): PendingIntent {
            val intent = Intent(context, NotificationActionBroadcast::class.java)
            intent.run {
                // A distinct intent action per button type and url keeps buttons that share a
                // request code from replacing each other's extras.
                this.action = "action-${action.type}-${action.url}"
                notificationId?.let {
                    putExtra(EXTRA_NOTIFICATION_ID, it)
                }
                putExtra(EXTRA_ACTION, action)
                putExtra(EXTRA_ACTION_TYPE, TYPE_ACTION)
                putExtra(EXTRA_PUSH_MESSAGE, pushMessage)
            }
            return PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT)
        }
    }
}
