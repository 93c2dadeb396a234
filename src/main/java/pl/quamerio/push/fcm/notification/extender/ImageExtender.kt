/*
 * Applies the push message's images to the builder: image as a big-picture style, largeIcon as the
 * large icon, and smallIcon as a drawable resource found by name. getIcon runs on
 * Dispatchers.Default inside runBlocking, so extend blocks its caller until each load finishes.
 */
package pl.quamerio.push.fcm.notification.extender

import android.content.Context
import androidx.core.app.NotificationCompat
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import pl.quamerio.push.extension.getDrawableResourceIdByName
import pl.quamerio.push.fcm.PushMessage
import pl.quamerio.push.media.getIcon

class ImageExtender(
    private val context: Context,
    private val pushMessage: PushMessage
) : NotificationCompat.Extender {

    override fun extend(builder: NotificationCompat.Builder): NotificationCompat.Builder {
        pushMessage.apply {
            image?.let {
                // runBlocking stalls the calling thread for the whole load, so calling this on the
                // main thread freezes it.
                runBlocking {
                    val icon = withContext(Dispatchers.Default) {
                        getIcon(it)
                    }
                    // A null bitmap leaves the builder's style as it was.
                    if (icon != null) {
                        // setStyle replaces any earlier style, such as BigTextStyle from
                        // TextExtender, so the style applied last wins.
                        builder.setStyle(NotificationCompat.BigPictureStyle().bigPicture(icon))
                    }
                }
            }
            largeIcon?.let {
                runBlocking {
                    val icon = withContext(Dispatchers.Default) {
                        getIcon(it)
                    }
                    if (icon != null) {
                        builder.setLargeIcon(icon)
                    }
                }
            }
            // An unknown resource name leaves the current small icon untouched.
            smallIcon?.let { resName ->
                context.getDrawableResourceIdByName(resName)?.let {
                    builder.setSmallIcon(it)
                }
            }
        }
        return builder
    }
}
