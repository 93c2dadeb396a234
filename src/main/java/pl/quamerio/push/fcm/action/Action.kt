package pl.quamerio.push.fcm.action

import android.os.Parcelable

import kotlinx.android.parcel.Parcelize

import org.json.JSONObject

import pl.quamerio.push.extension.getStringOrNull
import pl.quamerio.push.extension.toEnumOrDefault

@Parcelize
data class Action(
  val id: String? = null,
  /**
   * [Uri] text
   */
  val url: String?,
  /**
   * Defines the action type.
   */
  val type: ActionType
) : Parcelable {
  /**
   * Missing url or id become null, and type falls back to ActionType.NONE, so the object overload
   * always returns an Action.
   */
  companion object {

    /**
     * Conversion from a JSON object.
     *
     * @param jsonObject valid JSON object with properties
     * @return [Action] filled with properties from JSON, or given defaults
     */
    fun fromJson(jsonObject: JSONObject): Action? =
      Action(
        url = jsonObject.getStringOrNull(KEY_URL),
        type = ActionType::class.java.toEnumOrDefault(
            jsonObject.getStringOrNull(KEY_TYPE), ActionType.NONE),
        id = jsonObject.getStringOrNull(KEY_ID)
      )

    /**
     * A null string gives null; malformed JSON throws JSONException from the JSONObject
     * constructor.
     */
    fun fromJson(json: String?): Action? = json?.let { fromJson(JSONObject(it)) }
  }
}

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
