/*
 * Covers the in-app flow: on coming to the foreground the app registers the device, sends events
 * and shows the backend's last push, either as a dialog or through a custom handler. foreground
 * starts a full activity, and background signals through onTrimMemory that the UI was hidden,
 * which is what separates one foreground from the next. Statuses are read back from the backend
 * after runJobs.
 */
package pl.quamerio.push

import android.app.Activity
import android.content.ComponentCallbacks2
import android.content.DialogInterface
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import pl.quamerio.push.analytics.QuamerioAnalytics
import pl.quamerio.push.database.EventsDatabaseHelper
import pl.quamerio.push.di.quamerio
import pl.quamerio.push.fcm.PushMessage
import pl.quamerio.push.lifecycle.InAppPushHandler
import pl.quamerio.push.manager.PREFS_KEY_LAST_INTERACTED_PUSH
import pl.quamerio.push.manager.PreferencesManager

class InAppPushTest : SdkTest() {

    private fun foreground(): Activity = Robolectric.buildActivity(TestActivity::class.java).setup().get()

    /**
     * TRIM_MEMORY_UI_HIDDEN is delivered when all of the app's UI leaves view, so it serves as the
     * move to the background.
     */
    private fun background() = app.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN)

    private fun shownDialog(): android.app.AlertDialog {
        // The dialog appears after an asynchronous last-push check, so it is awaited rather than
        // read at once.
        idleUntil { ShadowAlertDialog.getLatestAlertDialog() != null }
        return ShadowAlertDialog.getLatestAlertDialog()
    }

    /**
     * optString turns a missing action_id or details into an empty string, which is what the
     * expected lists hold.
     */
    private fun lastStatus() = backend.statuses.last().let { listOf(it.getString("push_id"), it.optString("action_id"), it.optString("details")) }

    @Test
    fun foregroundShowsTheLastPushWhoseButtonRunsItsAction() {
        val token = registerDevice()
        backend.queuePush(token, mapOf("id" to "push-1", "title" to "Title", "body" to "Body", "action_buttons" to
            """{"items":[{"text":"Open","action":{"id":"open","type":"webview","url":"https://example.org"}},{"text":"Later","action":{"id":"later","type":"none"}}]}"""))

        foreground()
        // Coming to the foreground queues device registration and then event sending.
        assertEquals(listOf("RegisterDeviceService", "EventsService"), enqueuedServices())
        val dialog = shownDialog()

        assertEquals("Title", shadowOf(dialog).title)
        assertEquals("Body", shadowOf(dialog).message)
        // The first button, Open, is placed as the negative button, and the positive one holds the
        // second, Later.
        assertEquals("Open", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).text)
        // Later has type none, so tapping it starts the app's launch activity and reports the
        // later action with no details.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(app.mainLooper).idle()
        assertEquals(TestActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        runJobs()
        assertEquals(listOf("push-1", "later", ""), lastStatus())
    }

    @Test
    fun dismissSendsTheCancelIntentAndAnActedOnPushIsNotShownAgain() {
        val token = registerDevice()
        backend.queuePush(token, mapOf("id" to "push-1", "title" to "Title"))
        val activity = foreground()

        // Cancelling the dialog sends its cancel intent, giving a DIALOG_DISMISS_ACTION report and
        // storing the push as the last interacted one.
        shownDialog().cancel()
        shadowOf(app.mainLooper).idle()
        runJobs()
        assertEquals(listOf("push-1", "", "DIALOG_DISMISS_ACTION"), lastStatus())
        assertEquals("push-1", PreferencesManager.get(PREFS_KEY_LAST_INTERACTED_PUSH))

        // The same push is still queued, yet a new check shows no dialog once the push has been
        // acted on.
        ShadowAlertDialog.reset()
        val check = quamerio().inAppPushManager.checkPushes(activity)
        idleUntil { check.isCompleted }
        assertNull(ShadowAlertDialog.getLatestAlertDialog())
    }

    @Test
    fun customHandlerIsCalledInsteadOfTheDialog() {
        val shown = mutableListOf<String?>()
        // A custom handler receives the last push in place of the built-in dialog.
        QuamerioApp.customInAppPushHandler(object : InAppPushHandler {
            override fun handleLastPush(activity: Activity, pushMessage: PushMessage) {
                shown.add(pushMessage.id)
            }
        })
        backend.queuePush(registerDevice(), mapOf("id" to "push-1", "title" to "Title"))

        foreground()
        idleUntil { shown.isNotEmpty() }

        assertEquals(listOf("push-1"), shown)
        assertNull(ShadowAlertDialog.getLatestAlertDialog())
    }

    @Test
    fun laterActivityDoesNoForegroundWorkUntilTheAppWasInTheBackground() {
        foreground()
        // Clearing the kept work lets the next assertion see only what the second activity queued.
        WorkKeepingJobScheduler.work.clear()
        // A second activity with no move to the background in between queues nothing.
        foreground()
        assertTrue(enqueuedServices().isEmpty())

        background()
        WorkKeepingJobScheduler.work.clear()
        foreground()
        assertEquals(listOf("RegisterDeviceService", "EventsService"), enqueuedServices())
    }

    @Test
    fun backgroundSendsTheStoredEvents() {
        registerDevice()
        foreground()
        WorkKeepingJobScheduler.work.clear()
        // The event is stored directly, so nothing has queued a send for it yet.
        EventsDatabaseHelper(app).insertEvent(QuamerioAnalytics.prepareEvent("stored", emptyMap()))

        background()
        // Going to the background queues only the event sender.
        assertEquals(listOf("EventsService"), enqueuedServices())
        runJobs()

        assertEquals(listOf("stored"), backend.events.map { it.getString("eventName") })
        assertTrue(EventsDatabaseHelper(app).getEvents().isEmpty())
    }
}
