/*
 * The kinds of action a push or its buttons can carry.
 */
package pl.quamerio.push.fcm.action

enum class ActionType {
    /**
     * Opens the app.
     */
    NONE,

    /**
     * Opens the app, which opens the action's url in a Custom Tab.
     */
    WEBVIEW
}
