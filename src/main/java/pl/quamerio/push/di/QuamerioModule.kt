/*
 * Builds every shared push instance once, as eagerly initialized properties of a Kotlin object, so
 * they all exist from the first access to QuamerioModule and every caller of quamerio() gets the
 * same ones. Properties initialize from top to bottom, so each constructor argument must be
 * declared above the property that uses it: httpClient feeds restClient, which both repositories
 * share, and customTabProvider feeds actionProcessor.
 */
package pl.quamerio.push.di

import pl.quamerio.push.fcm.CustomTabProvider
import pl.quamerio.push.fcm.QuamerioActionHandler
import pl.quamerio.push.fcm.action.ActionProcessor
import pl.quamerio.push.fcm.action.DefaultActionHandler
import pl.quamerio.push.http.HttpClient
import pl.quamerio.push.http.RestClient
import pl.quamerio.push.lifecycle.ActivityLifecycleHandler
import pl.quamerio.push.lifecycle.AppLifecycleDelegateHandler
import pl.quamerio.push.lifecycle.LifecycleController
import pl.quamerio.push.service.repository.ApiRepository
import pl.quamerio.push.service.repository.ApiRepositoryImpl
import pl.quamerio.push.service.repository.PushRepository
import pl.quamerio.push.service.repository.PushRepositoryImpl
import pl.quamerio.push.ui.InAppPushManager

internal object QuamerioModule : QuamerioComponent {

    override val httpClient: HttpClient = HttpClient()

    /**
     * Both repositories get this same restClient, so all of their calls go through the one
     * httpClient.
     */
    override val restClient: RestClient = RestClient(httpClient)

    override val customTabProvider: CustomTabProvider = CustomTabProvider()

    override val pushRepository: PushRepository = PushRepositoryImpl(restClient)

    override val apiRepository: ApiRepository = ApiRepositoryImpl(restClient)

    override val actionProcessor = ActionProcessor(customTabProvider)

    override val inAppPushManager = InAppPushManager()

    /**
     * Needs inAppPushManager already built, and is itself required by
     * activityLifecycleHandler below.
     */
    override val lifecycleDelegate: AppLifecycleDelegateHandler = AppLifecycleDelegateHandler(inAppPushManager)

    override val activityLifecycleHandler: ActivityLifecycleHandler = ActivityLifecycleHandler(lifecycleDelegate)

    override val lifecycleController = LifecycleController()

    /**
     * This is a var, so the default handler can be replaced at runtime, and every later reader
     * through quamerio() sees the replacement.
     */
    override var quamerioActionHandler: QuamerioActionHandler = DefaultActionHandler()
}
