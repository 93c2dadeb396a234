/*
 * When the message has expandText, wraps it in a BigTextStyle; otherwise the builder is returned
 * unchanged.
 */
package pl.quamerio.push.fcm.notification.extender

import androidx.core.app.NotificationCompat
import pl.quamerio.push.fcm.PushMessage

class TextExtender(private val pushMessage: PushMessage) : NotificationCompat.Extender {

    override fun extend(builder: NotificationCompat.Builder): NotificationCompat.Builder {
        pushMessage.expandText?.let {
            builder.setStyle(
                NotificationCompat.BigTextStyle()
                    .bigText(it)
            )
        }
        return builder
    }

}
