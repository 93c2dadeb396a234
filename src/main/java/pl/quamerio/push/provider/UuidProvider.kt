package pl.quamerio.push.provider

import android.content.Context
import java.util.UUID

object UuidProvider {
    private const val PREFS_BASE_KEY = "pl.quamerio.push.prefs"
    private const val PREFS_UUID_KEY = "prefs-uuid"

    /**
     * Returns the stored UUID; when none is stored under the key, a random one is generated and
     * stored.
     */
    fun provideUuid(context: Context): String? = context.getSharedPreferences(PREFS_BASE_KEY, Context.MODE_PRIVATE).run {
        getString(PREFS_UUID_KEY, null) ?: UUID.randomUUID().toString().also { edit().putString(PREFS_UUID_KEY, it).apply() }
    }
}
