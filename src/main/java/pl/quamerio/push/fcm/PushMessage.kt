/*
 * Wraps the string map of a data push and exposes typed fields through getters. Plain fields are
 * read straight from the map. Icons, expanded text and lock-screen visibility come from a JSON
 * object under the android key, which is parsed when the message is constructed. The action,
 * buttons and custom data are parsed from JSON strings on every access. Parcelize writes only the
 * map, so androidObject is rebuilt when the copy is constructed.
 */
package pl.quamerio.push.fcm

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize
import org.json.JSONObject
import pl.quamerio.push.extension.createJsonObjectOrNull
import pl.quamerio.push.extension.getStringOrNull
import pl.quamerio.push.fcm.action.Action
import pl.quamerio.push.fcm.action.ActionButtons
import pl.quamerio.push.service.model.KeyValue

@Parcelize
data class PushMessage(
    val data: Map<String, String>
) : Parcelable {

    private val androidObject: JSONObject? = createJsonObjectOrNull(data[KEY_ANDROID])

    val id: String?
        get() = data[KEY_ID]

    val title: String?
        get() = data[KEY_TITLE]

    val body: String?
        get() = data[KEY_BODY]

    /**
     * Reads the literal "action" key and parses it again on each call.
     */
    val action: Action?
        get() = Action.fromJson(data["action"])

    val sound: String?
        get() = data[KEY_SOUND]

    val image: String?
        get() = data[KEY_IMAGE]

    val expandText: String?
        get() = androidObject?.getStringOrNull(KEY_EXPAND_TEXT)

    val largeIcon: String?
        get() = createJsonObjectOrNull(data[KEY_ANDROID])?.getStringOrNull(KEY_LARGE_ICON)

    val smallIcon: String?
        get() = androidObject?.getStringOrNull(KEY_SMALL_ICON)

    /**
     * toBoolean gives true only for "true" in any letter case; any other present value gives
     * false, and a missing key gives null.
     */
    val silent: Boolean?
        get() = data[KEY_SILENT]?.toBoolean()

    /**
     * The string is parsed as a Long on each read, with no unit conversion here.
     */
    val forceVisibilityTil: Long?
        get() = data[KEY_FORCE_VISIBILITY_TIL]?.toLong()

    val lockScreenVisibility: String?
        get() = androidObject?.getStringOrNull(KEY_LOCK_SCREEN_VISIBILITY)

    val actions: ActionButtons?
        get() = ActionButtons.fromJson(data[KEY_ACTION_BUTTONS])

    val customData: List<KeyValue>?
        get() = KeyValue.fromJson(data[KEY_CUSTOM_DATA])

    fun has(key: String): Boolean {
        return data.containsKey(key)
    }
}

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
