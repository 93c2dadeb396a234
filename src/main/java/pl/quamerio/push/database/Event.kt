package pl.quamerio.push.database

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class Event (
    val id: Int = UNDEFINED,
    val name: String,
    val timestamp: Long,
    val booleanParams: Map<String, Boolean> = mutableMapOf(),
    val stringParams: Map<String, String> = mutableMapOf(),
    val integerParams: Map<String, Int> = mutableMapOf(),
    val dateParams: Map<String, Int> = mutableMapOf(),
    val userData: String?
    ) : Parcelable {

    companion object {
        /**
         * Marks an event with no database row yet; insertEvent never writes id, so SQLite assigns
         * _id.
         */
        const val UNDEFINED = -1
    }
}
