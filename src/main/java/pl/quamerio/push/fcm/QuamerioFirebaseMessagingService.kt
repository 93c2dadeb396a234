package pl.quamerio.push.fcm

import android.content.Intent

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

import pl.quamerio.push.fcm.notification.QuamerioNotification
import pl.quamerio.push.service.RegisterDeviceService

/**
 * Messaging service to handle push messages and new token refreshes
 * from Firebase Cloud Messaging
 *
 * <pre>
 * &lt;service android:name=".fcm.QuamerioFirebaseMessagingService" android:exported="false"&gt;
 *      &lt;intent-filter&gt;
 *          &lt;action android:name="com.google.firebase.MESSAGING_EVENT"/&gt;
 *      &lt;/intent-filter&gt;
 * &lt;/service&gt;
 * </pre>
 */
open class QuamerioFirebaseMessagingService : FirebaseMessagingService(), PushReceiver {

  companion object {
    /**
     * Intent action that can be received in broadcast
     */
    const val PUSH_ACTION = "pl.quamerio.push.fcm.PUSH_ACTION"

    /**
     * Parcelable extra key for [PushMessage] object received via broadcast
     */
    const val EXTRA_PUSH_MESSAGE = "pl.quamerio.push.fcm.EXTRA_PUSH_MESSAGE"
  }

  override fun onNewToken(token: String?) {
    super.onNewToken(token)
    // The token argument is not passed on; registration is enqueued with only the application
    // context.
    RegisterDeviceService.enqueueRequest(applicationContext)
  }


  override fun onMessageReceived(message: RemoteMessage?) {
    super.onMessageReceived(message)
    // When providePushMessage yields null, neither the handler nor the broadcast runs.
    QuamerioNotification.providePushMessage(message)?.let {
      onPushMessageReceived(it)
      // Runs after onPushMessageReceived, so an overriding subclass handles the message before the
      // broadcast goes out.
      sendBroadcast(it)
    }
  }


  /**
   * Subclasses may override this; calling super keeps the default notification handling.
   */
  override fun onPushMessageReceived(pushMessage: PushMessage) {
    QuamerioNotification.handlePushMessage(applicationContext, pushMessage)
  }

  /**
   * Send intent broadcast [PUSH_ACTION] that can be received elsewhere in the application.
   *
   * @param pushMessage received push message
   */
  private fun sendBroadcast(pushMessage: PushMessage) {
    sendBroadcast(Intent().also {
      it.action = PUSH_ACTION
      // Limits delivery to receivers in this app's own package.
      it.setPackage(packageName)
      it.putExtra(EXTRA_PUSH_MESSAGE, pushMessage)
    })
  }

}
