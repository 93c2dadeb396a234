package pl.quamerio.push.manager

/**
 * Shared by PreferencesManager, FcmTokenManager and UuidProvider. Renaming this or any key
 * orphans values already stored.
 */
const val PREFS_NAME = "pl.quamerio.push.prefs"

const val PREFS_KEY_UUID = "prefs-uuid"

const val PREFS_KEY_USER = "prefs-key-user"

const val PREFS_KEY_FCM_TOKEN = "prefs-key-fcm-token"

const val PREFS_KEY_LAST_INTERACTED_PUSH = "prefs-key-last-interacted-push"
