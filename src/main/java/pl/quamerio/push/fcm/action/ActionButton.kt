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
     * Missing text or icon become null; action stays null unless the action key holds a JSON
     * object.
     */
    fun fromJson(jsonObject: JSONObject): ActionButton? =
      ActionButton(
        text = getStringOrNull(jsonObject, KEY_TEXT),
        icon = getStringOrNull(jsonObject, KEY_ICON),
        action = getJSONObjectOrNull(jsonObject, KEY_ACTION)?.let { Action.fromJson(it) }
      )
  }
}
