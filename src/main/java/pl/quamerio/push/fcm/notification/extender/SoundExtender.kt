/*
 * Always sets a notification sound. It uses the raw resource named by the message's sound field,
 * and falls back to the system default notification sound when that field is absent or names no
 * resource.
 */
package pl.quamerio.push.fcm.notification.extender

import android.content.Context
import android.media.RingtoneManager
import androidx.core.app.NotificationCompat
import pl.quamerio.push.extension.getRawResourceUriByName
import pl.quamerio.push.fcm.PushMessage

class SoundExtender(
    private val context: Context,
    private val pushMessage: PushMessage
) : NotificationCompat.Extender {


    override fun extend(builder: NotificationCompat.Builder): NotificationCompat.Builder {
        pushMessage.sound?.let {
            // A name that resolves to no raw resource gives null, which falls back to the default.
            val sound = context.getRawResourceUriByName(it) ?: RingtoneManager.getDefaultUri(
                RingtoneManager.TYPE_NOTIFICATION
            )
            builder.setSound(sound)
            return builder
        }
        builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
        return builder
    }

}
