package pl.quamerio.push.extension

import android.util.Patterns
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/*
This extension function is used to check if given string is a valid email address.
 */
fun String?.isEmail(): Boolean = if (isNullOrBlank()) false else Patterns.EMAIL_ADDRESS.matcher(this).matches()

/*
This extension function return null if a string is null or blank.
 */
internal  fun String?.orNullIfBlank(): String? = if (isNullOrBlank()) null else this

/*
This extension function is used to check if given string is of json format.
 */
internal fun String?.isJson(): Boolean? {
    // True for a JSON object or array. Null is parsed as an empty string, which both reject, so it
    // gives false; null is never returned.
    return try {
        JSONObject(this.orEmpty())
        true
    } catch (ex: JSONException) {
        try {
            JSONArray(this.orEmpty())
            true
        } catch (ex: JSONException) {
            false
        }
    }
}
