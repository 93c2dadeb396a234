/*
 * Keeps the FCM token in the shared preferences file under its own key, using the context supplied
 * by init, which must run before first use.
 */
package pl.quamerio.push.manager.token

import android.annotation.SuppressLint
import android.content.Context
import pl.quamerio.push.manager.PREFS_KEY_FCM_TOKEN
import pl.quamerio.push.manager.PREFS_NAME

@SuppressLint("StaticFieldLeak")
internal object FcmTokenManager {

    private var context: Context? = null

    internal fun init(context: Context) {
        this.context = context
    }

    internal fun put(fcmToken: String) {
        // Skips the write when the stored token already matches.
        if (fcmToken != get()) {
            prefs?.edit()?.putString(PREFS_KEY_FCM_TOKEN, fcmToken)?.apply()
        }
    }

    fun get() = prefs?.getString(PREFS_KEY_FCM_TOKEN, "")

    internal fun remove() {
        prefs?.edit()?.remove(PREFS_KEY_FCM_TOKEN)?.apply()
    }

    /**
     * A missing stored token reads as an empty string, so any non-empty token counts as new; a
     * null token is new unless preferences are unavailable.
     */
    internal fun isNewToken(token: String?) = token != get()

    private val prefs by lazy { context?.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE) }
}
