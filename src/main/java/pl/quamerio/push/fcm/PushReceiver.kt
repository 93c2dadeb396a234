package pl.quamerio.push.fcm

/**
 * Implemented by the host to receive each message; its fields are read from the data map.
 */
interface PushReceiver {

    /**
     * Method called when a push message is received.
     * */
    fun onPushMessageReceived(pushMessage: PushMessage)
}
