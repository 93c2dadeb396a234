/*
 * Reads configuration values from the app's string resources by name, using a context that must be
 * assigned before use. Every property returns null while context is null. Values are looked up
 * again on each access, not cached.
 */
package pl.quamerio.push.provider

import android.annotation.SuppressLint
import android.content.Context
import pl.quamerio.push.extension.getStringResourceByName

/**
 * The suppression is needed because this singleton holds a Context, which stays referenced for as
 * long as the object lives.
 */
@SuppressLint("StaticFieldLeak")
internal object QuamerioIdProvider {

    private const val QUAMERIO_APP_ID_KEY = "quamerio_app_id"
    private const val FCM_PROJECT_ID_KEY = "fcm_sender_id"
    private const val QUAMERIO_TOKEN_KEY = "quamerio_token"
    private const val QUAMERIO_SECRET_KEY = "quamerio_secret"
    private const val QUAMERIO_EVENT_KEY = "quamerio_events_token"
    private const val QUAMERIO_API_URL_KEY = "quamerio_api_url"

    internal var context: Context? = null

    val quamerioAppId: String? get() = context?.getStringResourceByName(QUAMERIO_APP_ID_KEY)

    val quamerioToken : String?
        get() = context?.getStringResourceByName(QUAMERIO_TOKEN_KEY)

    val quamerioSecret : String?
        get() {
            return context?.getStringResourceByName(QUAMERIO_SECRET_KEY)
        }
    val quamerioEventsToken : String?
        get() {
            return context?.getStringResourceByName(QUAMERIO_EVENT_KEY)
        }
    val fcmProjectId: String? get() = context?.getStringResourceByName(FCM_PROJECT_ID_KEY)

    val quamerioApiUrl: String? get() = context?.getStringResourceByName(QUAMERIO_API_URL_KEY)
}
