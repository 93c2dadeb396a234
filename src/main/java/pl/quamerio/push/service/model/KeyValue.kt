/*
 * Parses a JSON array string into a list of key/value pairs, read from each element's key and
 * value fields.
 */
package pl.quamerio.push.service.model

import org.json.JSONObject
import pl.quamerio.push.extension.createJsonArrayOrNull

data class KeyValue(val key : String, val value : String){
	companion object{
		fun fromJson(json: String?) : List<KeyValue>? = createJsonArrayOrNull(json)
			?.let { array ->
				val data = mutableListOf<KeyValue>()
				// Elements that are not JSON objects are skipped, while an object that lacks
				// either field makes getString throw.
				for(i in (0 until array.length())) {
					(array[i] as? JSONObject)?.let { jsonObject ->
						data.add(
							KeyValue(
								key = jsonObject.getString(KEY_KEY),
								value = jsonObject.getString(KEY_VALUE)
							)
						)
					}
				}
				return@let data.toList()
			}
	}
}

/**
 * These are the field names KeyValue.fromJson reads.
 */
const val KEY_KEY = "key"
const val KEY_VALUE = "value"
