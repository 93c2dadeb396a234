package pl.quamerio.push.ui

import android.app.Activity
import java.net.HttpURLConnection
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import pl.quamerio.push.Logger
import pl.quamerio.push.di.quamerio
import pl.quamerio.push.extension.jsonToMap
import pl.quamerio.push.fcm.PushMessage
import pl.quamerio.push.lifecycle.DefaultInAppPushHandler
import pl.quamerio.push.lifecycle.InAppPushHandler
import pl.quamerio.push.manager.PREFS_KEY_LAST_INTERACTED_PUSH
import pl.quamerio.push.manager.PreferencesManager
import pl.quamerio.push.manager.token.FcmTokenManager
import pl.quamerio.push.service.repository.PushRepository
import kotlin.coroutines.CoroutineContext

/**
 * InAppPushManager allows you to display in-app push using provided [InAppPushHandler].
 *
 * This class does not read any specific activity's lifecycle event.
 * Instead it expects you to manually call [checkPushes] from the activity.
 */
public class InAppPushManager public constructor(
    public var inAppPushHandler: InAppPushHandler? = DefaultInAppPushHandler(),
    private val pushRepository: PushRepository = quamerio().pushRepository,
) : CoroutineScope {

    /**
     * The getter builds a fresh SupervisorJob on every access, so each launched check runs under
     * its own parent and one failing check does not cancel another.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + SupervisorJob()

    /**
     * Fetches notifications that are eligible to be displayed as in-app push,
     * and if found any, displays using [InAppPushHandler] to let user interact with.
     * A push that the user has already interacted with is not displayed again.
     */
    public fun checkPushes(activity: Activity): Job = launch {
        // Without a non-empty FCM token nothing is fetched and the job completes without
        // displaying anything.
        FcmTokenManager.get()?.takeIf(String::isNotEmpty)?.let { fcmToken ->
            val lastPushMessage = fetchPushAsync(fcmToken).await()
            val lastInteractedPushId = PreferencesManager.get(PREFS_KEY_LAST_INTERACTED_PUSH)
            // A push without an id is never shown, and one whose id matches the stored
            // last-interacted id is skipped.
            if (lastPushMessage?.id != null && lastPushMessage.id != lastInteractedPushId) {
                inAppPushHandler?.handleLastPush(activity, lastPushMessage)
            }
        }
    }

    /**
     * Runs on the IO dispatcher so the network call stays off the main thread.
     */
    private fun fetchPushAsync(fcmToken: String): Deferred<PushMessage?> = async(Dispatchers.IO) {
        val response = pushRepository.lastPush(fcmToken)
        when {
            response.isSuccess() -> response.body?.let(::jsonToMap)?.let(::PushMessage)
            // A 404 is logged as an expected "no push" case; other failures yield null silently.
            response.status == HttpURLConnection.HTTP_NOT_FOUND -> {
                Logger.info("There is no in-app pushes available")
                null
            }
            else -> null
        }
    }
}
