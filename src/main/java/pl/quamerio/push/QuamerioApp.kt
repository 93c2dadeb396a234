/*
 * Sets up the SDK from a Context. It points QuamerioIdProvider at the context, sets logging from
 * the app's debuggable flag, and checks that five credential values are present. Only when all
 * five pass does it initialize preferences, Firebase and the user and token managers, analytics
 * and the lifecycle callbacks. The remaining public setters store custom tab, in-app push and
 * action customizations in the quamerio() container. That container also supplies the two
 * lifecycle fields when the object is first accessed.
 */
package pl.quamerio.push

import android.annotation.SuppressLint
import android.app.Application
import android.content.Context
import android.content.pm.ApplicationInfo.FLAG_DEBUGGABLE
import androidx.browser.customtabs.CustomTabsIntent
import com.google.firebase.FirebaseApp
import pl.quamerio.push.analytics.QuamerioAnalytics
import pl.quamerio.push.database.EventsDatabaseHelper
import pl.quamerio.push.di.quamerio
import pl.quamerio.push.extension.ifNull
import pl.quamerio.push.fcm.QuamerioActionHandler
import pl.quamerio.push.lifecycle.ActivityLifecycleHandler
import pl.quamerio.push.lifecycle.InAppPushHandler
import pl.quamerio.push.lifecycle.LifecycleController
import pl.quamerio.push.manager.PreferencesManager
import pl.quamerio.push.manager.token.FcmTokenManager
import pl.quamerio.push.manager.user.QuamerioUser
import pl.quamerio.push.provider.QuamerioIdProvider

@SuppressLint("StaticFieldLeak")
object QuamerioApp {

    @JvmStatic
    val lifecycleController: LifecycleController

    private var applicationContext: Context? = null
    /**
     * Resolved once from quamerio() when the object is first used, and registered later in
     * initAppLifecycle.
     */
    private val activityLifecycleHandler: ActivityLifecycleHandler = quamerio().activityLifecycleHandler

    init {
        lifecycleController = quamerio().lifecycleController
    }

    @JvmStatic
    fun setDebug(debug: Boolean) {
        Logger.enabled = debug
    }

    @JvmStatic
    fun initQuamerioApp(context: Context): Boolean =
        context.run {
            // Assigned first, before checkRequirements reads the provider's values.
            QuamerioIdProvider.context = this
            // This replaces any earlier setDebug value, so a setDebug call meant to override the
            // flag has to come after initQuamerioApp.
            setDebug(applicationInfo.flags and FLAG_DEBUGGABLE != 0)

            val requirementsFulfilled = checkRequirements()
            // If any value is missing, nothing below runs, applicationContext keeps its old value
            // and the caller receives false.
            if (requirementsFulfilled) {
                QuamerioApp.applicationContext = this
                PreferencesManager.init(this)
                initUser(this)
                initAnalytics(this)
                initAppLifecycle(this)
            }

            requirementsFulfilled
        }

    @JvmStatic
    fun customTabsBuilder(builder: CustomTabsIntent.Builder) { quamerio().customTabProvider.customTabBuilder = builder }

    @JvmStatic
    fun customInAppPushHandler(inAppPushHandler: InAppPushHandler) { quamerio().inAppPushManager.inAppPushHandler = inAppPushHandler }

    /**
     * Replaces the handler held by quamerio(); the last call wins.
     */
    @JvmStatic
    fun customActionHandler(quamerioActionHandler: QuamerioActionHandler) = quamerioActionHandler.run { quamerio().quamerioActionHandler = this }

    // Every missing value is logged before the result is evaluated.
    private fun checkRequirements(): Boolean =
        with(QuamerioIdProvider) {
            val appId = quamerioAppId.ifNull { Logger.error("Quamerio project id has not been provided") }
            val token = quamerioToken.ifNull { Logger.error("Quamerio token has not been provided") }
            val secret = quamerioSecret.ifNull { Logger.error("Quamerio secret has not been provided") }
            val projectId = fcmProjectId.ifNull { Logger.error("Firebase project id has not been provided") }
            val eventsToken = quamerioEventsToken.ifNull { Logger.error("Quamerio events token has not been provided") }
            // An empty string fails here just as null does.
            !appId.isNullOrEmpty() && !projectId.isNullOrEmpty() && !token.isNullOrEmpty() && !secret.isNullOrEmpty() && !eventsToken.isNullOrEmpty()
        }

    private fun initUser(context: Context) {
        // Firebase is initialized before the user and token managers within this step.
        FirebaseApp.initializeApp(context)
        QuamerioUser.init(context)
        FcmTokenManager.init(context)
    }

    private fun initAnalytics(context: Context) = QuamerioAnalytics.init(context, EventsDatabaseHelper(context))

    private fun initAppLifecycle(context: Context) {
        quamerio().lifecycleDelegate.init(context)
        (context.applicationContext as? Application)?.run {
            // The same handler receives both the activity callbacks and the component callbacks.
            registerActivityLifecycleCallbacks(activityLifecycleHandler)
            registerComponentCallbacks(activityLifecycleHandler)
        }
    }
}
