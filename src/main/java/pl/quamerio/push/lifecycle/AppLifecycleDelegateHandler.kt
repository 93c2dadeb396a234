/*
 * Reacts to the app's visibility changes by queueing service work and showing the last push.
 * Entering the foreground with a non-null context registers the device and checks events. When
 * that context is an Activity, it also asks the in-app push manager to check pushes. Going to the
 * background only checks events, using the context stored by init.
 */
package pl.quamerio.push.lifecycle

import android.app.Activity
import android.content.Context
import pl.quamerio.push.Logger
import pl.quamerio.push.service.EventsService
import pl.quamerio.push.service.RegisterDeviceService
import pl.quamerio.push.ui.InAppPushManager

class AppLifecycleDelegateHandler(
        private val inAppPushManager: InAppPushManager
) : AppLifecycleDelegate {

    private var context: Context? = null

    override fun init(context: Context) {
        this.context = context
    }

    override fun onAppInForeground(context: Context?) {
        Logger.info("App is in foreground")
        context?.let {
            registerDevice(it)
            checkEvents(it)
            handleLastPush(it)
        }
    }

    override fun onAppInBackground() {
        Logger.info("App is in background")
        // Until init has stored a context, nothing is queued here.
        context?.let {
            checkEvents(it)
        }
    }

    private fun registerDevice(context: Context) {
        RegisterDeviceService.enqueueRequest(context)
    }

    private fun checkEvents(context: Context) {
        EventsService.enqueueRequest(context)
    }

    private fun handleLastPush(context: Context) {
        if(context is Activity) {
            inAppPushManager.checkPushes(context)
        }
    }

}
