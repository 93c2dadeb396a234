/*
 * Holds one event's name, timestamp, typed parameter maps and optional user data, and is
 * Parcelable so it can be passed between Android components.
 */
package pl.quamerio.push.database

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class Event (
    val id: Int = UNDEFINED,
    val name: String,
    val timestamp: Long,
    val booleanParams: MutableMap<String, Boolean> = mutableMapOf(),
    val stringParams: MutableMap<String, String> = mutableMapOf(),
    val integerParams: MutableMap<String, Int> = mutableMapOf(),
    val dateParams: MutableMap<String, Int> = mutableMapOf(),
    val userData: String?
    ) : Parcelable {

    companion object {
        /**
         * Default id; insertEvent never writes id, so SQLite assigns the row key.
         */
        const val UNDEFINED = -1
    }
}
