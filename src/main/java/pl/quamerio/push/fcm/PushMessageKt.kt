@file:JvmName("PushMessageKt")

package pl.quamerio.push.fcm

/**
 * Keys into PushMessage.data. The small icon, large icon, expanded text and lock-screen keys are
 * read from the nested object under KEY_ANDROID.
 */
const val KEY_ID = "id"

const val KEY_TITLE = "title"

const val KEY_BODY = "body"

const val KEY_ACTION_BUTTONS = "action_buttons"

const val KEY_SILENT = "silent"

const val KEY_SOUND = "sound"

const val KEY_IMAGE = "image"

const val KET_TTL = "ttl"

const val KEY_FORCE_VISIBILITY_TIL = "force_visibility_until"

const val KEY_SMALL_ICON = "small_icon"

const val KEY_LOCK_SCREEN_VISIBILITY = "lockscreen_visibility"

const val KEY_LARGE_ICON = "large_icon"

const val KEY_EXPAND_TEXT = "expanded_text"

const val KEY_CUSTOM_DATA = "custom_data"

const val KEY_ANDROID = "android"
