/*
 * Drives the SDK end to end against the backend object from SdkTest: device registration, status
 * reports, analytics events, user data and the last-push check. Work is queued and reaches the
 * backend only once runJobs has run, so each test acts, runs the jobs, then reads what the backend
 * recorded.
 */
package pl.quamerio.push

import android.app.Activity
import com.google.firebase.FirebaseApp
import com.google.firebase.iid.FirebaseInstanceId
import java.util.Date
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import pl.quamerio.push.analytics.QuamerioAnalytics
import pl.quamerio.push.database.EventsDatabaseHelper
import pl.quamerio.push.fcm.NotificationActionBroadcast
import pl.quamerio.push.fcm.PushMessage
import pl.quamerio.push.fcm.QuamerioFirebaseMessagingService
import pl.quamerio.push.fcm.action.Action
import pl.quamerio.push.fcm.action.ActionType
import pl.quamerio.push.lifecycle.InAppPushHandler
import pl.quamerio.push.manager.token.FcmTokenManager
import pl.quamerio.push.manager.user.QuamerioUser
import pl.quamerio.push.service.RegisterDeviceService
import pl.quamerio.push.ui.InAppPushManager

class BackendTest : SdkTest() {

    @Test
    fun newTokenRegistersTheDevice() {
        // The token given to onNewToken is not the one registered; registration reads the token
        // from FirebaseInstanceId, which the next assertions compare against.
        Robolectric.buildService(QuamerioFirebaseMessagingService::class.java).create().get().onNewToken("new")
        runJobs()

        val token = FirebaseInstanceId.getInstance(FirebaseApp.getInstance()).getToken(app.getString(R.string.fcm_sender_id), "FCM")
        assertEquals(token, FcmTokenManager.get())
        assertEquals("test-app", backend.devices.getValue(token).getString("app_id"))
        // A successful registration ends with a broadcast carrying the registered token.
        val broadcast = shadowOf(app).broadcastIntents.last()
        assertEquals(RegisterDeviceService.ACTION_DEVICE_REGISTERED, broadcast.action)
        assertEquals(token, broadcast.getStringExtra(RegisterDeviceService.EXTRA_REGISTERED_TOKEN))
    }

    @Test
    fun registrationSendsAChangedTokenOnceAndKeepsTheStoredOneOnRefusal() {
        // Refusal case: the backend expects a different secret, so the request fails and the
        // stored old token must stay in place.
        FcmTokenManager.put("old-token")
        backend.devices["old-token"] = JSONObject()
        backend.secret = "another-secret"
        RegisterDeviceService.enqueueRequest(app)
        runJobs()
        assertEquals("old-token", FcmTokenManager.get())

        backend.secret = "test-secret"
        // With the right secret the new token is registered with the old one as
        // old_registration_id, and the backend drops the old entry.
        val token = registerDevice()
        assertEquals("old-token", backend.devices.getValue(token).getString("old_registration_id"))
        assertFalse(backend.devices.containsKey("old-token"))
        val userId = backend.devices.getValue(token).getString("user_id")

        // After the backend is cleared, an unforced registration with an unchanged token sends
        // nothing, while force resends it with the same user id.
        backend.devices.clear()
        registerDevice()
        assertTrue(backend.devices.isEmpty())
        RegisterDeviceService.enqueueRequest(app, force = true)
        runJobs()
        assertEquals(userId, backend.devices.getValue(token).getString("user_id"))
    }

    @Test
    fun reactionReachesTheBackend() {
        val push = PushMessage(mapOf("id" to "push-1", "title" to "Title"))
        // An action tap and a swipe are sent directly; idling the main looper delivers both
        // broadcasts before the jobs post the statuses.
        NotificationActionBroadcast.getActionPendingIntent(app, push, Action("action-1", null, ActionType.NONE), 5, 1).send()
        NotificationActionBroadcast.getCancelPendingIntent(app, push, 2, "NOTIFICATION_SWIPE_ACTION").send()
        shadowOf(app.mainLooper).idle()
        runJobs()

        // Both reactions are REACTED_ON; the tap carries the action id and the swipe carries its
        // details string instead.
        assertEquals(listOf("REACTED_ON", "REACTED_ON"), backend.statuses.map { it.getString("status") })
        assertEquals(listOf("push-1", "push-1"), backend.statuses.map { it.getString("push_id") })
        assertEquals("action-1", backend.statuses[0].getString("action_id"))
        assertEquals("NOTIFICATION_SWIPE_ACTION", backend.statuses[1].getString("details"))
    }

    @Test
    fun trackedEventsReachTheBackendAndLeaveTheDatabase() {
        val token = registerDevice()
        // One event carries all four value kinds, and its extra string goes out unchanged as
        // userData; the other four use the single key and value overloads.
        QuamerioAnalytics.trackEvent("purchase", mapOf("item" to "book", "count" to 2, "gift" to true, "at" to Date(5_000)), "{\"list\":1}")
        QuamerioAnalytics.trackEvent("viewed", "item", "book")
        QuamerioAnalytics.trackEvent("viewed", "count", 3)
        QuamerioAnalytics.trackEvent("viewed", "gift", false)
        QuamerioAnalytics.trackEvent("viewed", "at", Date(7_000))
        runJobs()

        assertEquals(5, backend.events.size)
        val purchase = backend.events.single { it.getString("eventName") == "purchase" }
        // An event's pushId is the token and app id joined by three bars, e.g. token t gives
        // t|||test-app.
        assertEquals("$token|||test-app", purchase.getString("pushId"))
        assertEquals("book", purchase.getJSONObject("additionalStringFields").getString("item"))
        assertEquals(2, purchase.getJSONObject("additionalNumericFields").getInt("count"))
        assertTrue(purchase.getJSONObject("additionalBoolFields").getBoolean("gift"))
        // Dates go out in seconds: Date(5_000), which is 5000 ms, arrives as 5.
        assertEquals(5, purchase.getJSONObject("additionalDateFields").getInt("at"))
        assertEquals("{\"list\":1}", purchase.getString("userData"))
        // Sent events are removed from the local database.
        assertTrue(EventsDatabaseHelper(app).getEvents().isEmpty())
    }

    @Test
    fun eventsStayWhileRefusedAndInvalidOnesAreNotStored() {
        registerDevice()
        // A wrong events token makes the backend refuse every send.
        backend.eventsToken = "another-token"
        QuamerioAnalytics.trackEvent("kept")
        // These are rejected at tracking time and never stored: a name with a space, a
        // 65-character field key and user data that is not JSON.
        QuamerioAnalytics.trackEvent("with space")
        QuamerioAnalytics.trackEvent("long-key", mapOf("k".repeat(65) to 1))
        QuamerioAnalytics.trackEvent("bad-user-data", userDataJson = "not json")
        runJobs()

        assertTrue(backend.events.isEmpty())
        // The valid event stays stored after the refused send.
        assertEquals(listOf("kept"), EventsDatabaseHelper(app).getEvents().map { it.name })
    }

    @Test
    fun savedUserReachesTheBackend() {
        val token = registerDevice()
        // save returns true and queues the upload; custom values go under typed maps such as
        // integer_fields.
        assertTrue(QuamerioUser.Edit().email("ann@example.org").firstName("Ann").customValue("age", 30).save())
        runJobs()

        assertEquals("Ann", backend.users.getValue(token).getString("first_name"))
        // A later edit starts from the stored user.
        assertTrue(QuamerioUser.Edit().customValue("vip", true).save())
        runJobs()
        val user = backend.users.getValue(token)
        assertEquals("ann@example.org", user.getString("email"))
        assertEquals(30, user.getJSONObject("integer_fields").getInt("age"))
        assertTrue(user.getJSONObject("boolean_fields").getBoolean("vip"))
        // Device data comes from CustomUserData, so the model is the platform's Build.MODEL.
        assertEquals(android.os.Build.MODEL, user.getJSONObject("device").getString("model"))

        // An invalid e-mail makes save return false and leaves the stored user unchanged.
        assertFalse(QuamerioUser.Edit().email("not an e-mail").save())
        assertEquals("ann@example.org", QuamerioUser.get()!!.email)
    }

    @Test
    fun inAppCheckReceivesTheQueuedLastPush() {
        val token = registerDevice()
        val shown = mutableListOf<String?>()
        val manager = InAppPushManager(object : InAppPushHandler {
            override fun handleLastPush(activity: Activity, pushMessage: PushMessage) {
                shown.add(pushMessage.id)
            }
        })
        val activity = Robolectric.buildActivity(Activity::class.java).get()

        // The first check meets an empty queue and must finish without calling the handler.
        val nothing = manager.checkPushes(activity)
        idleUntil { nothing.isCompleted }
        backend.queuePush(token, mapOf("id" to "push-1", "title" to "Old"))
        backend.queuePush(token, mapOf("id" to "push-2", "title" to "Last"))
        // With two pushes queued, only the later one reaches the handler.
        val last = manager.checkPushes(activity)
        idleUntil { last.isCompleted }

        assertEquals(listOf("push-2"), shown)
    }
}
