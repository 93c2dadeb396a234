/*
 * Builds and posts the system notification for an incoming push, then reports its delivery to the
 * push backend. PushMessage is made straight from the FCM data map. handlePushMessage creates the
 * channel, assembles the notification through four extenders and queues a DELIVERED status through
 * PushStatusService.
 */
package pl.quamerio.push.fcm.notification

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.google.firebase.messaging.RemoteMessage
import java.security.SecureRandom
import pl.quamerio.push.R
import pl.quamerio.push.fcm.NotificationActionBroadcast
import pl.quamerio.push.fcm.PushMessage
import pl.quamerio.push.fcm.notification.extender.ActionsExtender
import pl.quamerio.push.fcm.notification.extender.ImageExtender
import pl.quamerio.push.fcm.notification.extender.SoundExtender
import pl.quamerio.push.fcm.notification.extender.TextExtender
import pl.quamerio.push.service.PushStatusService
import pl.quamerio.push.service.model.Status

object QuamerioNotification {

    private const val CHANNEL_ID = "pl.quamerio.push.notifications"
    private const val CHANNEL_NAME = "Notifications"

    /**
     * A null message or a null data map gives null rather than an empty PushMessage.
     */
    fun providePushMessage(message: RemoteMessage?): PushMessage? = message?.data?.let(::PushMessage)

    /**
     * Shows the push unless it is silent, and reports it delivered.
     */
    fun handlePushMessage(context: Context, pushMessage: PushMessage) {
        if (pushMessage.silent != true) {
            // One generator supplies the notification id and both request codes; distinct request
            // codes keep this push's PendingIntents from being matched to those of an earlier
            // push.
            val random = SecureRandom()
            val notificationId = random.nextInt()
            // Channels exist only from Android O; creating one with an existing id leaves it as it
            // is, so doing this for every push keeps the first settings.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.getSystemService(NotificationManager::class.java)?.createNotificationChannel(
                    NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT)
                )
            }
            // ImageExtender comes before TextExtender, so an expanded text replaces a big picture.
            val notification = NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.quamerio_default_icon)
                .setContentTitle(pushMessage.title)
                .setContentText(pushMessage.body)
                .setAutoCancel(true)
                .setVisibility(lockScreenVisibility(pushMessage.lockScreenVisibility))
                .setContentIntent(NotificationActionBroadcast.getPendingIntent(
                    context, pushMessage, random.nextInt(), PushStatusService.DETAILS_NOTIFICATION_CLICK_ACTION))
                .setDeleteIntent(NotificationActionBroadcast.getCancelPendingIntent(
                    context, pushMessage, random.nextInt(), PushStatusService.DETAILS_NOTIFICATION_SWIPE_ACTION))
                .extend(ImageExtender(context, pushMessage))
                .extend(TextExtender(pushMessage))
                .extend(SoundExtender(context, pushMessage))
                .extend(ActionsExtender(context, notificationId, pushMessage))
                .build()
            // The random id lets pushes stack instead of replacing each other; the same id is also
            // passed to ActionsExtender.
            NotificationManagerCompat.from(context).notify(notificationId, notification)
        }
        // Silent pushes skip the notification but are still reported, and a push without an id is
        // never reported. The time is sent in whole seconds, e.g. 12_345 ms gives 12.
        pushMessage.id?.let {
            PushStatusService.enqueueRequest(context, it, Status.ReportPushStatus.DELIVERED, System.currentTimeMillis() / 1000)
        }
    }

    /**
     * Matching ignores case, so "PUBLIC" also gives public; null or any other value falls back to
     * private.
     */
    private fun lockScreenVisibility(visibility: String?) = when (visibility?.lowercase()) {
        "public" -> NotificationCompat.VISIBILITY_PUBLIC
        "secret" -> NotificationCompat.VISIBILITY_SECRET
        else -> NotificationCompat.VISIBILITY_PRIVATE
    }
}
