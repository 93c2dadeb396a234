/*
 * Sends a User built with its default values to the backend under the stored FCM token, as a
 * JobIntentService job whose Intent carries no extras, and logs whether the update succeeded.
 */
package pl.quamerio.push.service

import android.content.Context
import android.content.Intent
import androidx.core.app.JobIntentService
import kotlinx.coroutines.runBlocking
import pl.quamerio.push.Logger
import pl.quamerio.push.di.QuamerioModule
import pl.quamerio.push.manager.token.FcmTokenManager
import pl.quamerio.push.service.model.User

internal class UserUpdateService : JobIntentService() {
    companion object {
        private const val USER_UPDATE_JOB_ID = 4000

        fun enqueueRequest(context: Context) {
            val intent = Intent(context, UserUpdateService::class.java)
            enqueueWork(context, UserUpdateService::class.java, USER_UPDATE_JOB_ID, intent)
        }
    }

    override fun onHandleWork(intent: Intent) {
        runBlocking {
            val token = FcmTokenManager.get()

            // When the stored token is null or blank, the job ends with no request and no log.
            if (token.isNullOrBlank()) return@runBlocking

            val response = QuamerioModule.pushRepository.updateUserData(token, User())

            if (response.isSuccess()) {
                Logger.info("User updated successfully")
            } else {
                Logger.error("User cannot be updated, please check your connection")
            }
        }
    }
}
