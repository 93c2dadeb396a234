/*
 * Default QuamerioActionHandler, which always starts the launch activity; WEBVIEW differs only by
 * passing the action along so the opened app can show its url.
 */
package pl.quamerio.push.fcm.action

import android.content.Context
import pl.quamerio.push.di.quamerio
import pl.quamerio.push.fcm.QuamerioActionHandler

/**
 * Runs an action by its type: NONE opens the app, WEBVIEW opens the app with the action.
 */
internal class DefaultActionHandler(
    private val actionProcessor: ActionProcessor = quamerio().actionProcessor
) : QuamerioActionHandler {

    /**
     * The when is an expression, so it must cover every ActionType, and a new type fails to
     * compile here until it is handled.
     */
    override fun handleAction(applicationContext: Context, action: Action) =
        when (action.type) {
            ActionType.NONE -> actionProcessor.runApp(applicationContext)
            ActionType.WEBVIEW -> actionProcessor.runApp(applicationContext, action)
        }
}
