package pl.quamerio.push.di

import pl.quamerio.push.fcm.CustomTabProvider
import pl.quamerio.push.fcm.QuamerioActionHandler
import pl.quamerio.push.fcm.action.ActionProcessor
import pl.quamerio.push.http.HttpClient
import pl.quamerio.push.http.RestClient
import pl.quamerio.push.lifecycle.ActivityLifecycleHandler
import pl.quamerio.push.lifecycle.AppLifecycleDelegate
import pl.quamerio.push.lifecycle.LifecycleController
import pl.quamerio.push.service.repository.ApiRepository
import pl.quamerio.push.service.repository.PushRepository
import pl.quamerio.push.ui.InAppPushManager

/**
 * Shared instances of the push internals, reached through quamerio() rather than built by callers.
 */
internal interface QuamerioComponent {

    val httpClient: HttpClient

    val restClient: RestClient

    val customTabProvider: CustomTabProvider

    val lifecycleDelegate: AppLifecycleDelegate

    val activityLifecycleHandler: ActivityLifecycleHandler

    val lifecycleController: LifecycleController

    val actionProcessor: ActionProcessor

    val pushRepository: PushRepository

    val apiRepository: ApiRepository

    val inAppPushManager: InAppPushManager

    /**
     * The only mutable member, so the action handler can be swapped at runtime while everything
     * else stays fixed.
     */
    var quamerioActionHandler: QuamerioActionHandler
}

/**
 * Always returns the single QuamerioModule object, so every caller gets the same instances.
 */
internal fun quamerio(): QuamerioComponent = QuamerioModule
