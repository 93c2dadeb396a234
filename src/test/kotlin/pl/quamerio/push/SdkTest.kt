/*
 * Base for the SDK's Robolectric tests. Before each test it starts a local backend, creates
 * QuamerioProvider, wipes state kept from earlier tests and registers TestActivity as the
 * launcher; after each test it stops the backend and restores the default handlers.
 * WorkKeepingJobScheduler records every JobIntentService enqueue in a static list. A test can read
 * that list with enqueuedServices and drain it on its own thread with runJobs, and registerDevice
 * chains the two. idleUntil waits for work that finishes on the main looper.
 */
package pl.quamerio.push

import android.app.Application
import android.app.job.JobInfo
import android.app.job.JobWorkItem
import android.content.ComponentCallbacks2
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.Looper
import androidx.appcompat.R as AppCompatR
import androidx.core.app.JobIntentService
import backend.QuamerioBackend
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowJobScheduler
import pl.quamerio.push.di.quamerio
import pl.quamerio.push.fcm.action.DefaultActionHandler
import pl.quamerio.push.lifecycle.DefaultInAppPushHandler
import pl.quamerio.push.lifecycle.QuamerioActivity
import pl.quamerio.push.manager.PREFS_KEY_LAST_INTERACTED_PUSH
import pl.quamerio.push.manager.PreferencesManager
import pl.quamerio.push.manager.token.FcmTokenManager
import pl.quamerio.push.manager.user.QuamerioUser
import pl.quamerio.push.provider.QuamerioProvider
import pl.quamerio.push.service.RegisterDeviceService

/**
 * Plays the host: starts the backend stand-in at the SDK's address, creates QuamerioProvider as
 * Android does, and runs the JobIntentService work that the SDK enqueues.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [WorkKeepingJobScheduler::class])
abstract class SdkTest {

    protected val app: Application = RuntimeEnvironment.getApplication()
    protected lateinit var backend: QuamerioBackend

    @Before
    fun startSdk() {
        // Built from the app's own string resources, so its address and the credentials it expects
        // match the values the app is configured with.
        backend = QuamerioBackend(
            app.getString(R.string.quamerio_api_url), app.getString(R.string.quamerio_app_id),
            app.getString(R.string.quamerio_token), app.getString(R.string.quamerio_secret),
            app.getString(R.string.quamerio_events_token)
        ).start()
        // Creates the provider and runs its onCreate, as Android would at app start; this comes
        // after the backend is up and before the resets below.
        Robolectric.setupContentProvider(QuamerioProvider::class.java, "pl.quamerio.push.quamerioprovider")
        // The SDK's objects outlive one test in Robolectric's sandbox: each test starts as a fresh install.
        FcmTokenManager.remove()
        QuamerioUser.remove()
        PreferencesManager.remove(PREFS_KEY_LAST_INTERACTED_PUSH)
        // TRIM_MEMORY_UI_HIDDEN is what Android sends when the app's UI leaves the screen, so each
        // test starts with the lifecycle handler seeing the app in the background.
        quamerio().activityLifecycleHandler.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN)
        // Cleared last, so work enqueued by the provider's start or by the resets above is not
        // counted by the test.
        WorkKeepingJobScheduler.work.clear()
        // Registers TestActivity for MAIN and LAUNCHER, so a query for the app's launch activity
        // finds it.
        val launcher = ComponentName(app, TestActivity::class.java)
        shadowOf(app.packageManager).addActivityIfNotPresent(launcher)
        shadowOf(app.packageManager).addIntentFilterForActivity(launcher, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
    }

    @After
    fun stopBackend() {
        backend.stop()
        // The handlers are set statically on QuamerioApp and would carry into the next test.
        QuamerioApp.customActionHandler(DefaultActionHandler())
        QuamerioApp.customInAppPushHandler(DefaultInAppPushHandler())
    }

    /**
     * Simple class names in enqueue order, with duplicates kept; for example,
     * pl.quamerio.push.service.RegisterDeviceService gives RegisterDeviceService.
     */
    protected fun enqueuedServices() = WorkKeepingJobScheduler.work.map { it.first.className.substringAfterLast('.') }

    /**
     * Runs each enqueued piece of work, as JobScheduler would, through its service's onHandleWork.
     */
    protected fun runJobs() {
        // Takes work from the front, so it runs in enqueue order, and rechecks the list on each
        // pass, so work enqueued by a running job also runs; a job that always enqueues more never
        // lets this return.
        while (WorkKeepingJobScheduler.work.isNotEmpty()) {
            val (component, intent) = WorkKeepingJobScheduler.work.removeAt(0)
            @Suppress("UNCHECKED_CAST")
            val service = Robolectric.buildService(Class.forName(component.className) as Class<JobIntentService>).create().get()
            // onHandleWork is protected, hence reflection; the work runs synchronously on the test
            // thread, not on JobIntentService's worker thread.
            JobIntentService::class.java.getDeclaredMethod("onHandleWork", Intent::class.java)
                .apply { isAccessible = true }.invoke(service, intent)
        }
    }

    /**
     * Registers the device as the SDK does on a new token; gives the registered token.
     */
    protected fun registerDevice(): String {
        RegisterDeviceService.enqueueRequest(app)
        runJobs()
        // Throws NullPointerException if the run left no token stored.
        return FcmTokenManager.get()!!
    }

    protected fun idleUntil(condition: () -> Boolean) {
        // Polls for at most 10 seconds of wall time, running pending main-looper tasks between
        // checks; on timeout it returns without failing, so the caller must assert the condition
        // itself.
        val end = System.currentTimeMillis() + 10_000
        while (!condition() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }
}

/**
 * JobSchedulerImpl is a hidden framework class, so the shadow names it by string.
 */
@Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
class WorkKeepingJobScheduler : ShadowJobScheduler.ShadowJobSchedulerImpl() {

    @Implementation
    override fun enqueue(job: JobInfo, work: JobWorkItem): Int {
        Companion.work.add(job.service to work.intent)
        return super.enqueue(job, work)
    }

    companion object {
        /**
         * Static, so it outlives a single test in the sandbox; startSdk and EmptyValueStartTest
         * clear it first.
         */
        val work = mutableListOf<Pair<ComponentName, Intent>>()
    }
}

/**
 * The app's launch activity.
 */
class TestActivity : QuamerioActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        setTheme(AppCompatR.style.Theme_AppCompat)
        super.onCreate(savedInstanceState)
    }
}
