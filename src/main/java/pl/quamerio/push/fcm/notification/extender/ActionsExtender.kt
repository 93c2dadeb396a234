/*
 * Turns the push message's button list into notification actions, but only when the message
 * carries the action-buttons key. Each button with non-blank text and a non-null action adds one
 * action to the builder. That action gets an icon looked up by drawable name, with the library
 * default icon as fallback. Its pending intent comes from NotificationActionBroadcast.
 */
package pl.quamerio.push.fcm.notification.extender

import android.content.Context
import androidx.core.app.NotificationCompat
import java.security.SecureRandom
import pl.quamerio.push.R
import pl.quamerio.push.extension.getDrawableResourceIdByName
import pl.quamerio.push.fcm.KEY_ACTION_BUTTONS
import pl.quamerio.push.fcm.NotificationActionBroadcast
import pl.quamerio.push.fcm.PushMessage

class ActionsExtender(
    private val context: Context,
    private val notificationId: Int,
    private val pushMessage: PushMessage
) : NotificationCompat.Extender {

    override fun extend(builder: NotificationCompat.Builder): NotificationCompat.Builder {
        if (pushMessage.has(KEY_ACTION_BUTTONS)) {
            pushMessage.actions?.let {
                // Buttons whose text is null or blank are dropped here. The mapped list is never
                // used, since addAction works on the builder as a side effect.
                it.actionButton.filter { !it.text.isNullOrBlank() }.map { button ->
                    button.action?.let { action ->
                        val random = SecureRandom()
                        // Each button gets its own fresh random int, passed along with
                        // notificationId into the pending intent.
                        builder.addAction(
                            button.icon?.let {
                                // A null lookup result and a missing icon name both fall through
                                // to the default icon.
                                context.getDrawableResourceIdByName(it)
                            } ?: R.drawable.quamerio_default_icon,
                            button.text,
                            NotificationActionBroadcast.getActionPendingIntent(
                                context,
                                pushMessage,
                                action,
                                notificationId,
                                random.nextInt()
                            )
                        )
                    }
                }
            }
        }
        return builder
    }
}
