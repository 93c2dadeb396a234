/*
 * Fetches the FCM token for a sender project id from the default Firebase app. When Firebase is
 * uninitialized, the token is empty or I/O fails, it logs an error and returns null.
 */
package pl.quamerio.push.provider

import com.google.firebase.FirebaseApp
import com.google.firebase.iid.FirebaseInstanceId
import java.io.IOException
import pl.quamerio.push.Logger

object FirebaseTokenProvider {
    fun getFcmToken(fcmProjectId: String): String? = try {
        val firebaseInstance: FirebaseApp = FirebaseApp.getInstance()
        if (firebaseInstance != null) {
            val firebaseInstanceId = FirebaseInstanceId.getInstance(firebaseInstance)
            // The "FCM" scope requests a messaging token, and this call can throw the IOException
            // caught below.
            val token = firebaseInstanceId.getToken(fcmProjectId, "FCM")
            if (!token.isNullOrEmpty()) {
                Logger.info("FCM token: $token")
                token
            } else {
                Logger.error("Token cannot be fetched")
                null
            }
        } else {
            Logger.error("Firebase instance has not been initialized")
            null
        }
    } catch (exception: IllegalStateException) {
        Logger.error("Firebase has not been initialized - use official docs to configure -> https://firebase.google.com/docs/android/setup")
        null
    } catch (exception: IOException) {
        Logger.error("Token cannot be fetched due to failed or interrupted I/O operation")
        null
    }
}
