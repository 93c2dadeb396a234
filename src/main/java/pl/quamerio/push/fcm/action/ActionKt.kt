@file:JvmName("ActionKt")

package pl.quamerio.push.fcm.action

/**
 * JSON keys shared by the Action, ActionButton and ActionButtons parsers.
 */
internal const val KEY_URL = "url"

internal const val KEY_TYPE = "type"

internal const val KEY_ICON = "icon"

internal const val KEY_TEXT = "text"

internal const val KEY_ACTION = "action"

internal const val KEY_ITEMS = "items"

internal const val KEY_CATEGORY_ID = "category_id"

internal const val KEY_ID = "id"
