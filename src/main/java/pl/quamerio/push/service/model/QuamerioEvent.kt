/*
 * Serializes an event into one flat JSON object that holds both the inherited custom-data maps and
 * the event's own fields.
 */
package pl.quamerio.push.service.model

import org.json.JSONObject

class QuamerioEvent(
	val pushId: String,
	val email: String?,
	val number: String?,
	val eventName: String,
	val createdAt: Long,
	val userData: String?
) :
	CustomData() {

	/**
	 * Repeats the base serialization instead of calling it, because here the four maps go under
	 * different key names, at the top level beside the event fields.
	 */
	override fun toJsonObject(): JSONObject? {
		val jsonObject = JSONObject()
		jsonObject.put(JSON_KEY_BOOLEAN_FIELDS, JSONObject(booleanFields))
		jsonObject.put(JSON_KEY_INTEGER_FIELDS, JSONObject(integerFields))
		jsonObject.put(JSON_KEY_STRING_FIELDS, JSONObject(stringFields))
		jsonObject.put(JSON_KEY_DATE_FIELDS, JSONObject(dateFields))
		jsonObject.put(JSON_PUSH_ID, pushId)
		// A null email, number or userData drops its key from the output.
		jsonObject.put(JSON_EMAIL, email)
		jsonObject.put(JSON_NUMBER, number)
		jsonObject.put(JSON_EVENT_NAME, eventName)
		// createdAt is stored as a JSON number, not a string.
		jsonObject.put(JSON_CREATED_AT, createdAt)
		jsonObject.put(JSON_USER_DATA, userData)

		return jsonObject
	}

	companion object {
		private const val JSON_KEY_BOOLEAN_FIELDS = "additionalBoolFields"
		private const val JSON_KEY_INTEGER_FIELDS = "additionalNumericFields"
		private const val JSON_KEY_STRING_FIELDS = "additionalStringFields"
		private const val JSON_KEY_DATE_FIELDS = "additionalDateFields"
		private const val JSON_PUSH_ID = "pushId"
		private const val JSON_EMAIL = "email"
		private const val JSON_NUMBER = "number"
		private const val JSON_EVENT_NAME = "eventName"
		private const val JSON_CREATED_AT = "createdAt"
		private const val JSON_USER_DATA = "userData"
	}
}
