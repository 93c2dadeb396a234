/*
 * Registers this device's FCM token with the backend in the background, and can be forced to
 * repeat the registration. enqueueRequest queues an Intent carrying only the force flag.
 * onHandleWork fetches the current token, compares it with the one FcmTokenManager stored, and
 * calls registerDevice with the app ID and a UUID from UuidProvider. On success it stores the
 * token and broadcasts it inside this app's package, and on failure it only logs.
 */
package pl.quamerio.push.service

import android.content.Context
import android.content.Intent
import androidx.core.app.JobIntentService
import kotlinx.coroutines.runBlocking
import pl.quamerio.push.Logger
import pl.quamerio.push.di.QuamerioModule
import pl.quamerio.push.manager.token.FcmTokenManager
import pl.quamerio.push.provider.FirebaseTokenProvider
import pl.quamerio.push.provider.QuamerioIdProvider
import pl.quamerio.push.provider.UuidProvider
import pl.quamerio.push.service.model.Device

/**
 * Quamerio service called to register device on backend side
 */
internal class RegisterDeviceService : JobIntentService() {
    companion object {
        private const val REGISTER_DEVICE_JOB_ID = 2000
        private const val EXTRA_FORCE = "pl.quamerio.push.service.EXTRA-FORCE"
        const val ACTION_DEVICE_REGISTERED = "pl.quamerio.push.ACTION_DEVICE_REGISTERED"
        const val EXTRA_REGISTERED_TOKEN = "pl.quamerio.push.EXTRA_REGISTERED_TOKEN"

        fun enqueueRequest(context: Context, force: Boolean = false) {
            val intent = Intent(context, RegisterDeviceService::class.java)
            intent.putExtra(EXTRA_FORCE, force)
            enqueueWork(context, RegisterDeviceService::class.java, REGISTER_DEVICE_JOB_ID, intent)
        }
    }

    override fun onHandleWork(intent: Intent) {
        val force = intent.getBooleanExtra(EXTRA_FORCE, false)

        runBlocking {
            val fcmProjectId = QuamerioIdProvider.fcmProjectId ?: return@runBlocking
            val quamerioAppId = QuamerioIdProvider.quamerioAppId
            val freshToken = FirebaseTokenProvider.getFcmToken(fcmProjectId)
            // This is read before any put, so a replaced token can still be sent as
            // oldRegistrationId.
            val oldToken = FcmTokenManager.get()

            // With force set, an unchanged token is registered again, but a null fresh token skips
            // registration even when forced.
            if (freshToken != null && (FcmTokenManager.isNewToken(freshToken) || force)) {
                val response = QuamerioModule.pushRepository.registerDevice(
                    Device(
                        registrationId = freshToken,
                        appId = quamerioAppId,
                        userId = UuidProvider.provideUuid(applicationContext)
                    ).also { if (!oldToken.isNullOrEmpty() && freshToken != oldToken) it.oldRegistrationId = oldToken }
                )

                if (response.isSuccess()) {
                    // The token is stored only after success, so a failed attempt leaves the
                    // previous stored value in place.
                    FcmTokenManager.put(freshToken)
                    sendDeviceRegisteredBroadcast(freshToken)

                } else {
                    Logger.error("Device cannot be registered, please check your connection and credential keys")
                }
            }
        }
    }

    private fun sendDeviceRegisteredBroadcast(token: String) {
        val intent = Intent()
        intent.action = ACTION_DEVICE_REGISTERED
        // setPackage limits delivery of the broadcast and its token extra to receivers in this
        // app's package.
        intent.setPackage(packageName)
        intent.putExtra(EXTRA_REGISTERED_TOKEN, token)
        sendBroadcast(intent)
    }
}
