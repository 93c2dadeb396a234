/*
 * Reports a push notification's status to the backend in the background. enqueueRequest packs the
 * push ID, status, time, action ID and details into an Intent and hands it to JobIntentService.
 * onHandleWork later unpacks them into a Status request for QuamerioModule.pushRepository. The
 * report is dropped without a log when no FCM project ID is set or no FCM token is returned.
 */
package pl.quamerio.push.service

import android.content.Context
import android.content.Intent
import androidx.core.app.JobIntentService
import kotlinx.coroutines.runBlocking
import pl.quamerio.push.di.QuamerioModule
import pl.quamerio.push.provider.FirebaseTokenProvider
import pl.quamerio.push.provider.QuamerioIdProvider
import pl.quamerio.push.service.model.Device
import pl.quamerio.push.service.model.Status

internal class PushStatusService : JobIntentService() {
    companion object {
        const val DETAILS_NOTIFICATION_CLICK_ACTION = "NOTIFICATION_CLICK_ACTION"
        const val DETAILS_NOTIFICATION_SWIPE_ACTION = "NOTIFICATION_SWIPE_ACTION"
        const val DETAILS_DIALOG_DISMISS_ACTION = "DIALOG_DISMISS_ACTION"

        private const val EXTRA_PUSH_ID = "quamerio-extra-push-id"
        private const val EXTRA_STATUS = "quamerio-extra-status"
        private const val EXTRA_OCCURRED_AT = "quamerio-extra-occurred-at"
        private const val EXTRA_DETAILS = "quamerio-extra-details"
        private const val EXTRA_ACTION_ID = "quamerio-extra-action-id"
        /**
         * JobIntentService expects one fixed job ID for every enqueue of a given service class, so
         * all status reports share this ID.
         */
        private const val PUSH_STATUS_JOB_ID = 1000

        fun enqueueRequest(
            context: Context,
            pushId: String,
            status: Status.ReportPushStatus,
            occurredAt: Long,
            actionId: String? = null,
            details: String? = null
        ) {
            val intent = Intent(context, PushStatusService::class.java)
            intent.putExtra(EXTRA_PUSH_ID, pushId)
            intent.putExtra(EXTRA_STATUS, status)
            intent.putExtra(EXTRA_OCCURRED_AT, occurredAt)
            intent.putExtra(EXTRA_DETAILS, details)
            intent.putExtra(EXTRA_ACTION_ID, actionId)
            enqueueWork(context, PushStatusService::class.java, PUSH_STATUS_JOB_ID, intent)
        }
    }

    override fun onHandleWork(intent: Intent) {
        // runBlocking keeps the worker thread waiting until the suspending token lookup and
        // repository call finish, because the job ends when onHandleWork returns.
        runBlocking {
            val projectId = QuamerioIdProvider.fcmProjectId ?: return@runBlocking null

            val fcmToken = FirebaseTokenProvider.getFcmToken(projectId)
                ?: return@runBlocking null

            // enqueueRequest always sets this extra from a non-null parameter, and an Intent
            // without it throws here.
            val pushId = intent.getStringExtra(EXTRA_PUSH_ID)!!
            // The fallback applies only when the extra is absent and is in whole seconds, e.g.
            // 1700000000500 ms becomes 1700000000.
            val timestamp = intent.getLongExtra(EXTRA_OCCURRED_AT, System.currentTimeMillis() / 1000)
            val status = intent.getSerializableExtra(EXTRA_STATUS) as Status.ReportPushStatus
            val details = intent.getStringExtra(EXTRA_DETAILS)
            val actionId = intent.getStringExtra(EXTRA_ACTION_ID)

            val request = Status(
                pushId,
                status,
                Device.Type.ANDROID,
                fcmToken,
                timestamp,
                actionId,
                details
            )

            QuamerioModule.pushRepository.pushStatus(request)
        }
    }
}
