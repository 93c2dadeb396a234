package pl.quamerio.push.provider

import android.content.Context
import java.util.UUID
import pl.quamerio.push.manager.PREFS_KEY_UUID
import pl.quamerio.push.manager.PREFS_NAME

object UuidProvider {
    /**
     * Returns the stored UUID; when none is stored under the key, a random one is generated and
     * stored.
     */
    fun provideUuid(context: Context): String? = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).run {
        getString(PREFS_KEY_UUID, null) ?: UUID.randomUUID().toString().also { edit().putString(PREFS_KEY_UUID, it).apply() }
    }
}
