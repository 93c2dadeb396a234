/*
 * Parses one notification button from JSON into a parcelable value with optional text, icon and a
 * nested Action.
 */
package pl.quamerio.push.fcm.action

import android.os.Parcelable

import kotlinx.android.parcel.Parcelize

import org.json.JSONObject

import pl.quamerio.push.extension.getJSONObjectOrNull
import pl.quamerio.push.extension.getStringOrNull

@Parcelize
data class ActionButton(
  /**
   * Button text
   */
  val text: String?,
  val icon: String?,
  /**
   * Action obtained when the button is clicked
   */
  val action: Action?
) : Parcelable {
  companion object {
    /**
     * The constructor is always called, so this never returns null despite its nullable type;
     * action stays null unless getJSONObjectOrNull yields an object for Action.fromJson.
     */
    fun fromJson(jsonObject: JSONObject): ActionButton? =
      ActionButton(
        text = jsonObject.getStringOrNull(KEY_TEXT),
        icon = jsonObject.getStringOrNull(KEY_ICON),
        action = jsonObject.getJSONObjectOrNull(KEY_ACTION)?.let { Action.fromJson(it) }
      )
  }
}
