/*
 * Gathers device facts from Build, Locale and TimeZone and serializes them into one JSON object or
 * string.
 */
package pl.quamerio.push.manager.user

import android.os.Build
import org.json.JSONException
import org.json.JSONObject
import java.util.Locale
import java.util.TimeZone

object CustomUserData {

    val apiLevel = Build.VERSION.SDK_INT.toString()
    /**
     * Re-read on every access, unlike the other fields, which are fixed when the object is first
     * initialized.
     */
    val language get() = Locale.getDefault().language
    val manufacturer = Build.MANUFACTURER
    val model = Build.MODEL
    val osVersion = Build.VERSION.RELEASE
    val timeZone = TimeZone.getDefault().id

    /**
     * Any JSONException thrown while filling the object makes the result null.
     */
    fun toJsonObject() = try {
        JSONObject().apply {
            put(JSON_KEY_API_LEVEL, apiLevel)
            put(JSON_KEY_LANGUAGE, language)
            put(JSON_KEY_MANUFACTURER, manufacturer)
            put(JSON_KEY_MODEL, model)
            put(JSON_KEY_OS_VERSION, osVersion)
            put(JSON_KEY_TIME_ZONE, timeZone)
        }
    } catch (e: JSONException) { null }

    /**
     * If toJsonObject yields null, Kotlin's nullable toString returns the text "null" rather than
     * a null reference.
     */
    fun toJsonString(): String? = toJsonObject().toString()

    private const val JSON_KEY_API_LEVEL = "level"
    private const val JSON_KEY_LANGUAGE = "language"
    private const val JSON_KEY_MANUFACTURER = "manufacturer"
    private const val JSON_KEY_MODEL = "model"
    private const val JSON_KEY_OS_VERSION = "os-version"
    private const val JSON_KEY_TIME_ZONE = "time-zone"

}
