/*
 * Turns a JSON button set, given as text or as an object, into a parcelable category id plus a
 * list of buttons built by ActionButton.fromJson.
 */
package pl.quamerio.push.fcm.action

import android.os.Parcelable

import kotlinx.android.parcel.Parcelize

import org.json.JSONObject

import pl.quamerio.push.extension.getStringOrNull

@Parcelize
data class ActionButtons(
  val categoryId: String?,
  val actionButton: List<ActionButton>
) : Parcelable {

  companion object {

    /**
     * A null string gives null; non-null text that is not valid JSON makes the JSONObject
     * constructor throw JSONException.
     */
    fun fromJson(json: String?): ActionButtons? =
      json?.let { fromJson(JSONObject(it)) }

    /**
     * Null comes back only when the items key is absent; an empty items array gives an empty list.
     */
    fun fromJson(jsonObject: JSONObject): ActionButtons? =
      if (jsonObject.has(KEY_ITEMS)) {
        // Entries that are not JSON objects are skipped, so items [{...}, 5] yields one button;
        // items that is not an array makes getJSONArray throw.
        ActionButtons(
          categoryId = jsonObject.getStringOrNull(KEY_CATEGORY_ID),
          actionButton = jsonObject.getJSONArray(KEY_ITEMS)
            .let { array ->
              (0 until array.length())
                .mapNotNull { array.get(it) as? JSONObject }
                .mapNotNull { ActionButton.fromJson(it) }
            }
        )
      } else {
        null
      }
  }
}
