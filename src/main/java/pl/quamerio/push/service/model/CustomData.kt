/*
 * Stores custom attributes in four typed maps and serializes them into one JSON object, with one
 * nested object per map. Subclasses may override the serialization to add their own keys.
 */
package pl.quamerio.push.service.model

import org.json.JSONObject

open class CustomData {

	var booleanFields = mutableMapOf<String, Boolean>()
	var integerFields = mutableMapOf<String, Int>()
	var stringFields = mutableMapOf<String, String>()
	var dateFields = mutableMapOf<String, Int>()

	/**
	 * Builds a new map on each read, merging in the order boolean, integer, string, date, so a key
	 * found in several maps keeps its value from the later map.
	 */
	val allFields: Map<String, Any> get() = mutableMapOf<String, Any>().apply {
		putAll(booleanFields)
		putAll(integerFields)
		putAll(stringFields)
		putAll(dateFields)
	}

	internal open fun toJsonObject(): JSONObject? {
		val jsonObject = JSONObject()
		jsonObject.put(JSON_KEY_BOOLEAN_FIELDS, JSONObject(booleanFields))
		jsonObject.put(JSON_KEY_INTEGER_FIELDS, JSONObject(integerFields))
		jsonObject.put(JSON_KEY_STRING_FIELDS, JSONObject(stringFields))
		jsonObject.put(JSON_KEY_DATE_FIELDS, JSONObject(dateFields))

		return jsonObject
	}

	companion object {
		private const val JSON_KEY_BOOLEAN_FIELDS = "boolean_fields"
		private const val JSON_KEY_INTEGER_FIELDS = "integer_fields"
		private const val JSON_KEY_STRING_FIELDS = "string_fields"
		private const val JSON_KEY_DATE_FIELDS = "date_fields"
	}
}
