/*
 * Uploads locally stored events in the background. Each stored event is sent in its own coroutine
 * with the FCM token, app id and the user's contact fields. An event is deleted from the database
 * only after a successful response, so events stay stored when there is no token or a send fails.
 * Requests are queued through enqueueRequest under one fixed job id.
 */
package pl.quamerio.push.service

import android.content.Context
import android.content.Intent
import androidx.core.app.JobIntentService
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import pl.quamerio.push.Logger
import pl.quamerio.push.database.EventsDatabaseHelper
import pl.quamerio.push.di.quamerio
import pl.quamerio.push.extension.orNullIfBlank
import pl.quamerio.push.manager.token.FcmTokenManager
import pl.quamerio.push.manager.user.QuamerioUser
import pl.quamerio.push.provider.QuamerioIdProvider
import pl.quamerio.push.service.model.QuamerioEvent

internal class EventsService : JobIntentService() {

    /**
     * Launched send jobs are collected so that onHandleWork can wait for every one of them before
     * it returns.
     */
    private val jobs = mutableListOf<Job>()

    override fun onHandleWork(intent: Intent) {
        // runBlocking keeps onHandleWork from returning until all child coroutines have completed.
        runBlocking {
            val eventsDatabaseHelper = EventsDatabaseHelper(applicationContext)
            val apiRepository = quamerio().apiRepository
            val token: String? = FcmTokenManager.get()

            val events = eventsDatabaseHelper.getEvents()
            if (events.isNotEmpty()) {
                token?.let {
                    events.forEach { event ->
                        jobs.add(launch {
                            val appId = QuamerioIdProvider.quamerioAppId
                            val user = QuamerioUser.get()
                            // The identifier joins token and app id with "|||"; for example, token
                            // abc and app id 42 give "abc|||42". Blank email or phone values are
                            // sent as null.
                            val quamerioEvent = QuamerioEvent(
                                "$token|||$appId",
                                user?.email?.orNullIfBlank(),
                                user?.phone?.orNullIfBlank(),
                                event.name,
                                event.timestamp,
                                event.userData
                            )
                            quamerioEvent.stringFields = event.stringParams
                            quamerioEvent.booleanFields = event.booleanParams
                            quamerioEvent.integerFields = event.integerParams
                            quamerioEvent.dateFields = event.dateParams
                            val response = apiRepository.sendEvent(quamerioEvent)
                            if (response.isSuccess()) {
                                Logger.info("Event has been deleted from DB: ${event.id}")
                                eventsDatabaseHelper.deleteEventsById(listOf(event.id))
                            }
                        })
                    }
                }
                for (job in jobs) {
                    job.join()
                }
            } else {
                // With no pending events, the service stops itself.
                stopSelf()
            }
        }
    }

    companion object {
        private const val EVENTS_JOB_ID = 3000

        fun enqueueRequest(context: Context) {
            val intent = Intent(context, EventsService::class.java)
            enqueueWork(context, EventsService::class.java, EVENTS_JOB_ID, intent)
        }
    }
}
