package pl.quamerio.push.provider

import android.content.Context
import java.util.UUID

object UuidProvider {
    private const val PREFS_BASE_KEY = "pl.quamerio.push.prefs"
    private const val PREFS_UUID_KEY = "prefs-uuid"

    /**
     * Returns the stored UUID, or a freshly generated random one when none is stored under the
     * key.
     */
    fun provideUuid(context: Context): String? = context.getSharedPreferences(PREFS_BASE_KEY, Context.MODE_PRIVATE)
        .getString(PREFS_UUID_KEY, UUID.randomUUID().toString())
}
