/*
 * Stores, reads and removes string values in one private SharedPreferences file through the
 * context that init must supply before first use.
 */
package pl.quamerio.push.manager

import android.annotation.SuppressLint
import android.content.Context

@SuppressLint("StaticFieldLeak")
internal object PreferencesManager {

    private var context: Context? = null

    fun init(context: Context) {
        this.context = context
    }

    fun put(key: String, value: String) = prefs?.edit()?.putString(key, value)?.apply()

    /**
     * Returns an empty string when the key is absent, and null when no preferences are available.
     */
    fun get(key: String) = prefs?.getString(key, "")

    fun remove(key: String) = prefs?.edit()?.remove(key)?.apply()

    /**
     * Evaluated only once, so a null context at first access leaves every call a no-op for good.
     */
    private val prefs by lazy { context?.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE) }
}
