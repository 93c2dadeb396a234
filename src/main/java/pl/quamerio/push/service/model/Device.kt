/*
 * Describes a device registration and turns it into a JSON string. The mobile agent defaults to
 * the locale language, the OS name, the SDK level and the model, all read when the object is
 * built.
 */
package pl.quamerio.push.service.model

import android.os.Build
import java.util.Locale
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

data class Device(
	var registrationId: String,
	var oldRegistrationId: String? = null,
	var appId: String?,
	val type: Type = Type.ANDROID,
	var userId: String?,
	val mobileAgent: Map<String, String> = mapOf(
		"language" to Locale.getDefault().language,
		"system_name" to Type.ANDROID.value,
		"system_version" to Build.VERSION.SDK_INT.toString(),
		"phone_model" to Build.MODEL
	)
) {
	enum class Type(val value: String) {
		ANDROID("ANDROID"), IOS("IOS")
	}

	internal fun toJson(): String? {
		return try {
			val jsonObject = JSONObject()
			jsonObject.put(JSON_KEY_REGISTRATION_ID, registrationId)
			// A null oldRegistrationId, appId or userId leaves its key out of the output, because
			// put with a null value removes the mapping.
			jsonObject.put(JSON_KEY_OLD_REGISTRATION_ID, oldRegistrationId)
			jsonObject.put(JSON_KEY_APP_ID, appId)
			jsonObject.put(JSON_KEY_TYPE, type.value)
			jsonObject.put(JSON_KEY_USER_ID, userId)
			// The agent map becomes the only element of an array.
			jsonObject.put(JSON_MOBILE_AGENT, JSONArray().put(JSONObject(mobileAgent)))
			jsonObject.toString()
		} catch (e: JSONException) {
			null
		}
	}

	companion object {
		private const val JSON_KEY_USER_ID = "user_id"
		private const val JSON_KEY_TYPE = "type"
		private const val JSON_KEY_REGISTRATION_ID = "registration_id"
		private const val JSON_KEY_OLD_REGISTRATION_ID = "old_registration_id"
		private const val JSON_KEY_APP_ID = "app_id"
		private const val JSON_MOBILE_AGENT = "mobile_agent"
	}
}
