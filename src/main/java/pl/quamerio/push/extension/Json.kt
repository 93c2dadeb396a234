/*
 * Reads org.json values without throwing on absent data. Each getter first checks that the key is
 * non-null, present and not JSON null, and returns null or the default otherwise. Only then does
 * it call the throwing org.json getter, so a value of the wrong type can still throw. The parse
 * helpers wrap the JSONObject and JSONArray constructors and turn any exception into null. The map
 * helpers walk an object's keys, recurse into nested objects and return null if any conversion
 * fails.
 */
package pl.quamerio.push.extension

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

internal fun JSONObject.getJSONObjectOrNull(key: String?) =
    key?.takeIf {
        this.has(it) && !this.isNull(it)
    }?.let { this.getJSONObject(it) }

internal fun JSONObject.getIntOrNull(key: String?) =
    key?.takeIf {
        this.has(it) && !this.isNull(it)
    }?.let { this.getInt(it) }

internal fun JSONObject.getStringOrNull(key: String?) =
    key?.takeIf {
        this.has(it) && !this.isNull(it)
    }?.let { this.getString(it) }

/**
 * The default covers a null key, a missing key and a JSON null alike.
 */
internal fun JSONObject.getStringOrDefault(key: String?, default: String) =
    key?.takeIf {
        this.has(it) && !this.isNull(it)
    }?.let { this.getString(it) } ?: default

internal fun JSONObject.getBoolOrNull(key: String?) =
    key?.takeIf {
        this.has(it) && !this.isNull(it)
    }?.let { this.getBoolean(it) }

internal fun JSONObject.getStringMapOrNull(key: String?): Map<String, String>? {
    return key?.takeIf {
        this.has(it) && !this.isNull(it)
    }?.let { createStringMapOrNull(getJSONObject(it)) }
}

internal inline fun <reified A, reified B> JSONObject.getMapOrNull(key: String?): Map<A, B>? {
    return key?.takeIf {
        this.has(it) && !this.isNull(it)
    }?.let { createMapOrNull<A, B>(this.getJSONObject(it)) }
}

private inline fun <reified T> JSONArray.forEach(action: (T) -> Unit) {
    for (index in 0 until length()) {
        // T is reified, so this cast is checked: an element of another type throws
        // ClassCastException here.
        action(get(index) as T)
    }
}

private inline fun <reified T, R> JSONArray.map(transform: (T) -> R): List<R> {
    return mapTo(mutableListOf(), transform)
}

private inline fun <reified T, R> JSONArray.mapTo(to: MutableList<R>, transform: (T) -> R): List<R> {
    for (index in 0 until length()) {
        (get(index) as T)?.let { item ->
            to.add(transform(item))
        }
    }
    return to
}

private inline fun <reified T, R> JSONArray.mapNotNull(transform: (T) -> R?): List<R?> {
    return mapNotNullTo(mutableListOf(), transform)
}

private inline fun <reified T, R> JSONArray.mapNotNullTo(to: MutableList<R?>, transform: (T) -> R): List<R?> {
    for (index in 0 until length()) {
        (get(index) as T)?.let { item ->
            to.add(transform(item))
        }
    }
    return to
}

/**
 * The presence check only decides whether getter runs. getter receives the object, not the key, so
 * it must read the key itself.
 */
internal inline fun <reified T> JSONObject.getOrNull(key: String?, getter: JSONObject.() -> T?): T? {
    return key?.takeIf {
        this.has(it) && !this.isNull(it)
    }?.let { getter() }
}

internal fun createJsonArrayOrNull(json: String?): JSONArray? {
    return try {
        JSONArray(json)
    } catch (err: Exception) {
        null
    }
}

/**
 * Keys holding JSON null are skipped, and getString turns numbers and booleans into text, so
 * {"a":1,"b":null} gives {a="1"}.
 */
@Throws(JSONException::class)
internal fun jsonToMap(json: String): HashMap<String, String> {
    val map = HashMap<String, String>()
    val jObject = JSONObject(json)
    jObject.keys().forEach { key ->
        if (!jObject.isNull(key)) {
            val value = jObject.getString(key)
            map[key] = value
        }
    }
    return map
}

internal fun createJsonObjectOrNull(json: String?): JSONObject? {
    return try {
        JSONObject(json)
    } catch (err: Exception) {
        return null
    }
}

internal fun createStringMapOrNull(jsonObject: JSONObject): Map<String, String>? {
    return try {
        // Each plain value must already be a String: {"a":"x"} gives {a=x}, while {"a":1} fails
        // the cast and makes the whole result null.
        jsonObject.keys().asSequence().associateWith {
            jsonObject.get(it).let { value ->
                if (value is JSONObject) {
                    createStringMapOrNull(value)
                } else {
                    value
                }
            } as String
        }
    } catch (ignore: Exception) {
        null
    }
}

internal fun <A, B> createMapOrNull(jsonObject: JSONObject): Map<A, B>? {
    return try {
        // Keys are always Strings. No value is cast here, so A and B are not checked: nested
        // objects become nested maps, and a type mismatch only shows when the caller reads an
        // entry.
        jsonObject.keys().asSequence().associateWith {
            jsonObject.get(it).let { value ->
                if (value is JSONObject) {
                    createMapOrNull<A, B>(value)
                } else {
                    value
                }
            }
        }
    } catch (ignore: Exception) {
        null
    } as Map<A, B>?
}
