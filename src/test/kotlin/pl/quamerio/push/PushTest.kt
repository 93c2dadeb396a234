/*
 * Covers incoming FCM pushes from display to reaction: notification content, images and silent
 * pushes, the reports sent for delivery, taps, swipes and buttons, and the actions these start,
 * including Custom Tabs for webview actions. Notifications are read from the shadow
 * NotificationManager, and their PendingIntents are delivered straight to a new
 * NotificationActionBroadcast; runJobs then posts the queued statuses.
 */
package pl.quamerio.push

import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import androidx.browser.customtabs.CustomTabsIntent
import com.google.firebase.messaging.RemoteMessage
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import pl.quamerio.push.di.quamerio
import pl.quamerio.push.fcm.NotificationActionBroadcast
import pl.quamerio.push.fcm.PushMessage
import pl.quamerio.push.fcm.QuamerioActionHandler
import pl.quamerio.push.fcm.QuamerioFirebaseMessagingService
import pl.quamerio.push.fcm.action.Action
import pl.quamerio.push.fcm.action.ActionType
import pl.quamerio.push.manager.PREFS_KEY_LAST_INTERACTED_PUSH
import pl.quamerio.push.manager.PreferencesManager

class PushTest : SdkTest() {

    /**
     * Two buttons, a webview action with a url and a none action; the tests pick them by index.
     */
    private val buttons = """{"items":[{"text":"Open","action":{"id":"open","type":"webview","url":"https://example.org/offer"}},""" +
        """{"text":"Later","action":{"id":"later","type":"none"}}]}"""

    /**
     * Each push builds a fresh messaging service and passes it the data map as an FCM message.
     */
    private fun receive(data: Map<String, String>) =
        Robolectric.buildService(QuamerioFirebaseMessagingService::class.java).create().get().onMessageReceived(RemoteMessage(data))

    private fun notifications() = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications

    /**
     * Android makes a new receiver for each broadcast that a notification's intent sends.
     */
    private fun deliver(pendingIntent: PendingIntent) = NotificationActionBroadcast().onReceive(app, shadowOf(pendingIntent).savedIntent)

    /**
     * Each report as push id, status, action id and details, with absent fields read as empty
     * strings.
     */
    private fun statuses() = backend.statuses.map { listOf(it.getString("push_id"), it.getString("status"), it.optString("action_id"), it.optString("details")) }

    @Test
    fun pushIsShownReportedAndBroadcast() {
        // The android field carries the expanded text, which becomes the big text, and the lock
        // screen visibility.
        receive(mapOf("id" to "push-1", "title" to "Title", "body" to "Body", "action_buttons" to buttons,
            "android" to """{"expanded_text":"Expanded","lockscreen_visibility":"public"}"""))

        val notification = notifications().single()
        assertEquals("Title", notification.extras.getString(Notification.EXTRA_TITLE))
        assertEquals("Body", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
        assertEquals("Expanded", notification.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString())
        assertEquals(listOf("Open", "Later"), notification.actions.map { it.title.toString() })
        assertEquals(Notification.VISIBILITY_PUBLIC, notification.visibility)
        // Every received push is also broadcast under PUSH_ACTION with the parsed message
        // attached.
        val broadcast = shadowOf(app).broadcastIntents.single { it.action == QuamerioFirebaseMessagingService.PUSH_ACTION }
        assertEquals("push-1", broadcast.getParcelableExtra<PushMessage>(QuamerioFirebaseMessagingService.EXTRA_PUSH_MESSAGE)!!.id)
        runJobs()
        // The delivery report has no action id or details.
        assertEquals(listOf(listOf("push-1", "DELIVERED", "", "")), statuses())
    }

    @Test
    fun imageBecomesTheBigPictureAndASilentPushShowsNone() {
        val image = File("src/main/res/drawable/quamerio_default_icon.png").readBytes()
        // Port 0 lets the system pick a free port; the server returns the bundled icon as the
        // image.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/image.png") { it.sendResponseHeaders(200, image.size.toLong()); it.responseBody.use { body -> body.write(image) } }
            start()
        }
        try {
            receive(mapOf("id" to "push-1", "title" to "Title", "image" to "http://127.0.0.1:${server.address.port}/image.png"))
        } finally {
            server.stop(0)
        }
        // A silent push is still broadcast and reported but posts no notification, which leaves a
        // single one.
        receive(mapOf("id" to "push-2", "title" to "Silent", "silent" to "true"))

        val notification = notifications().single()
        assertEquals(Notification.BigPictureStyle::class.java.name, notification.extras.getString(Notification.EXTRA_TEMPLATE))
        assertEquals(2, shadowOf(app).broadcastIntents.count { it.action == QuamerioFirebaseMessagingService.PUSH_ACTION })
        runJobs()
        assertEquals(listOf("push-1", "push-2"), statuses().map { it[0] })
    }

    @Test
    fun buttonCancelsTheNotificationReportsAndRunsItsAction() {
        receive(mapOf("id" to "push-1", "title" to "Title", "action_buttons" to buttons))

        // Index 1 is the Later button, whose action type is none.
        deliver(notifications().single().actions[1].actionIntent)

        // The button removes the notification, records the push as last interacted and opens the
        // app, then reports REACTED_ON with the button's action id.
        assertTrue(notifications().isEmpty())
        assertEquals("push-1", PreferencesManager.get(PREFS_KEY_LAST_INTERACTED_PUSH))
        assertEquals(TestActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        runJobs()
        assertEquals(listOf("push-1", "REACTED_ON", "later", ""), statuses().last())
    }

    @Test
    fun tapRunsThePushActionThroughTheCustomHandlerAndSwipeRunsNothing() {
        val handled = mutableListOf<String?>()
        QuamerioApp.customActionHandler(object : QuamerioActionHandler {
            override fun handleAction(applicationContext: Context, action: Action) {
                handled.add(action.id)
            }
        })
        // The push's own action is what a tap on the notification body runs.
        receive(mapOf("id" to "push-1", "title" to "Title", "action" to """{"id":"main","type":"none"}"""))
        val notification = notifications().single()

        deliver(notification.contentIntent)
        deliver(notification.deleteIntent)

        // Only the tap reaches the custom handler, and the swipe calls nothing; no activity starts
        // because the custom handler takes the place of the default one that opens the app.
        assertEquals(listOf("main"), handled)
        assertNull(shadowOf(app).nextStartedActivity)
        runJobs()
        assertEquals(listOf(listOf("push-1", "DELIVERED", "", ""), listOf("push-1", "REACTED_ON", "", "NOTIFICATION_CLICK_ACTION"),
            listOf("push-1", "REACTED_ON", "", "NOTIFICATION_SWIPE_ACTION")), statuses())
    }

    @Test
    fun webviewActionOpensTheAppWhichOpensTheUrlInACustomTab() {
        // Without an activity for https views, the Custom Tab intent would have nothing to open
        // it.
        addBrowser()
        // A title-showing builder shows that the tab is built from the builder set through
        // QuamerioApp.
        QuamerioApp.customTabsBuilder(CustomTabsIntent.Builder().setShowTitle(true))

        // The webview action first starts the launch activity; starting that activity with the
        // same intent then opens the tab.
        quamerio().quamerioActionHandler.handleAction(app, Action("open", "https://example.org/offer", ActionType.WEBVIEW))
        val launch = shadowOf(app).nextStartedActivity
        assertEquals(TestActivity::class.java.name, launch.component!!.className)
        Robolectric.buildActivity(TestActivity::class.java, launch).setup()

        val tab = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, tab.action)
        assertEquals(Uri.parse("https://example.org/offer"), tab.data)
        assertEquals(CustomTabsIntent.SHOW_PAGE_TITLE, tab.getIntExtra(CustomTabsIntent.EXTRA_TITLE_VISIBILITY_STATE, -1))
    }

    @Test
    fun runningActivityOpensTheUrlOnNewIntent() {
        addBrowser()
        // Here the activity is already running, so the launch intent arrives as a new intent and
        // still opens the url.
        val activity = Robolectric.buildActivity(TestActivity::class.java).setup()

        quamerio().quamerioActionHandler.handleAction(app, Action("open", "https://example.org/offer", ActionType.WEBVIEW))
        activity.newIntent(shadowOf(app).nextStartedActivity)

        assertEquals(Uri.parse("https://example.org/offer"), shadowOf(app).nextStartedActivity.data)
    }

    @Test
    fun noneActionAndPlainTapOpenTheApp() {
        // A none action opens the app without attaching an action extra.
        quamerio().quamerioActionHandler.handleAction(app, Action("later", null, ActionType.NONE))
        val opened = shadowOf(app).nextStartedActivity
        assertEquals(TestActivity::class.java.name, opened.component!!.className)
        assertFalse(opened.hasExtra(NotificationActionBroadcast.EXTRA_ACTION))

        // A push with no action field still opens the app when tapped.
        receive(mapOf("id" to "push-1", "title" to "Title"))
        deliver(notifications().single().contentIntent)

        assertEquals(TestActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
    }

    private fun addBrowser() {
        // Registers a browser activity in the shadow package manager that accepts VIEW intents for
        // https.
        val browser = ComponentName("org.example.browser", "org.example.browser.Browser")
        shadowOf(app.packageManager).addActivityIfNotPresent(browser)
        shadowOf(app.packageManager).addIntentFilterForActivity(browser,
            IntentFilter(Intent.ACTION_VIEW).apply { addCategory(Intent.CATEGORY_DEFAULT); addDataScheme("https") })
    }
}
