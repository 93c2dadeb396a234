/*
 * Holds a user's contact details and four typed maps of custom values, and converts them to and
 * from JSON. toJsonObject writes every field under the keys in the companion object, with each
 * custom map nested as its own object, and toJsonString serializes that object to text. fromJson
 * reads the same keys back, so text from toJsonString can be parsed into an equal object.
 * getQuamerioValues gives a flat view of only the five contact fields.
 */
package pl.quamerio.push.manager.user

import org.json.JSONException
import org.json.JSONObject
import pl.quamerio.push.extension.getMapOrNull
import pl.quamerio.push.extension.getStringOrNull

data class QuamerioUserData(
    var email: String = "",
    var phone: String = "",
    var firstName: String = "",
    var lastName: String = "",
    var companyName: String = "",
    var customIntValues: MutableMap<String, Int> = mutableMapOf(),
    var customStringValues: MutableMap<String, String> = mutableMapOf(),
    var customBooleanValues: MutableMap<String, Boolean> = mutableMapOf(),
    var customDateValues: MutableMap<String, Int> = mutableMapOf()
) {

    /**
     * Uses the same key strings as the JSON form, phone going out as "number"; the custom maps are
     * left out, so a user with phone "123" yields "number" to "123".
     */
    internal fun getQuamerioValues(): Map<String, String> {
        return mapOf(
            "email" to email,
            "number" to phone,
            "first_name" to firstName,
            "last_name" to lastName,
            "company_name" to companyName
        )
    }

    internal fun toJsonObject(): JSONObject? {
        try {
            val jsonObject = JSONObject()
            jsonObject.put(JSON_KEY_EMAIL, this.email)
            jsonObject.put(JSON_KEY_PHONE, this.phone)
            jsonObject.put(JSON_KEY_FIRST_NAME, this.firstName)
            jsonObject.put(JSON_KEY_LAST_NAME, this.lastName)
            jsonObject.put(JSON_KEY_COMPANY_NAME, this.companyName)
            // Each map is copied into a nested object, so customIntValues of {"age": 30} is
            // written as "custom_int_values": {"age": 30}.
            jsonObject.put(
                JSON_KEY_CUSTOM_INT_VALUES,
                JSONObject(this.customIntValues)
            )
            jsonObject.put(
                JSON_KEY_CUSTOM_STRING_VALUES,
                JSONObject(this.customStringValues)
            )
            jsonObject.put(
                JSON_KEY_CUSTOM_BOOLEAN_VALUES,
                JSONObject(this.customBooleanValues)
            )
            jsonObject.put(
                JSON_KEY_CUSTOM_DATE_VALUES,
                JSONObject(this.customDateValues)
            )
            return jsonObject

        } catch (ignore: JSONException) {
        }
        // Reached only when a put throws JSONException, so callers get null rather than a partly
        // filled object.
        return null
    }

    fun toJsonString(): String? {
        return toJsonObject().toString()
    }

    companion object {

        private const val JSON_KEY_EMAIL = "email"
        /**
         * The phone field is stored under "number", not "phone", both here and in
         * getQuamerioValues.
         */
        private const val JSON_KEY_PHONE = "number"
        private const val JSON_KEY_FIRST_NAME = "first_name"
        private const val JSON_KEY_LAST_NAME = "last_name"
        private const val JSON_KEY_COMPANY_NAME = "company_name"
        private const val JSON_KEY_CUSTOM_INT_VALUES = "custom_int_values"
        private const val JSON_KEY_CUSTOM_STRING_VALUES = "custom_string_values"
        private const val JSON_KEY_CUSTOM_BOOLEAN_VALUES = "custom_boolean_values"
        private const val JSON_KEY_CUSTOM_DATE_VALUES = "custom_date_values"

        /**
         * Empty or whitespace-only input returns null. Other input goes straight to JSONObject,
         * which is not inside a try, so malformed text throws a JSONException to the caller.
         */
        internal fun fromJson(json: String): QuamerioUserData? {
            if (json.isNotBlank()) {
                return QuamerioUserData().apply {
                    JSONObject(json).also {
                        // A missing string key becomes "" rather than null, so every property is
                        // set even from a sparse object.
                        this.email = it.getStringOrNull(JSON_KEY_EMAIL) ?: ""
                        this.phone = it.getStringOrNull(JSON_KEY_PHONE) ?: ""
                        this.firstName = it.getStringOrNull(JSON_KEY_FIRST_NAME) ?: ""
                        this.lastName = it.getStringOrNull(JSON_KEY_LAST_NAME) ?: ""
                        this.companyName = it.getStringOrNull(JSON_KEY_COMPANY_NAME) ?: ""
                        // When getMapOrNull gives null, the field gets a new empty map. Otherwise
                        // toMutableMap gives this object its own mutable copy that callers can add
                        // entries to.
                        this.customIntValues = it.getMapOrNull<String, Int>(JSON_KEY_CUSTOM_INT_VALUES)?.toMutableMap()
                            ?: mutableMapOf()
                        this.customStringValues = it.getMapOrNull<String, String>(JSON_KEY_CUSTOM_STRING_VALUES)?.toMutableMap()
                            ?: mutableMapOf()
                        this.customBooleanValues = it.getMapOrNull<String, Boolean>(JSON_KEY_CUSTOM_BOOLEAN_VALUES)?.toMutableMap()
                            ?: mutableMapOf()
                        this.customDateValues = it.getMapOrNull<String, Int>(JSON_KEY_CUSTOM_DATE_VALUES)?.toMutableMap()
                            ?: mutableMapOf()
                    }
                }
            }
            return null
        }
    }
}
