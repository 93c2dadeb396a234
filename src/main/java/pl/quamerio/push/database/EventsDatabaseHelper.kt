/*
 * Stores Event objects as rows of the events table and reads them back. insertEvent turns each
 * parameter map into a BLOB column through toByteArray. getEvents rebuilds the maps from those
 * BLOBs through toAny and uses an empty map when the result is not a Map. The schema SQL comes
 * from EventsDatabaseTable, and any version change drops the table and creates it again. Each
 * method gets its database lazily from SQLiteOpenHelper.
 */
package pl.quamerio.push.database

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import pl.quamerio.push.extension.toAny
import pl.quamerio.push.extension.toByteArray

class EventsDatabaseHelper(context: Context)
    : SQLiteOpenHelper(context, DATABASE_NAME, null, DATABASE_VERSION) {

    companion object {
        private const val DATABASE_NAME = "Events.db"
        /**
         * Raising this value makes onUpgrade run on existing installs, and that deletes every
         * stored event.
         */
        private const val DATABASE_VERSION = 3

        /**
         * Projection for getEvents. Rows are read by column name, so the order here does not
         * matter.
         */
        private val COLUMNS = arrayOf(
                EventsDatabaseTable.COLUMN_NAME_ID,
                EventsDatabaseTable.COLUMN_NAME_NAME,
                EventsDatabaseTable.COLUMN_NAME_TIMESTAMP,
                EventsDatabaseTable.COLUMN_NAME_STRING_PARAMETERS,
                EventsDatabaseTable.COLUMN_NAME_BOOLEAN_PARAMETERS,
                EventsDatabaseTable.COLUMN_NAME_INTEGER_PARAMETERS,
                EventsDatabaseTable.COLUMN_NAME_DATE_PARAMETERS,
                EventsDatabaseTable.COLUMN_NAME_USER_DATA
        )
    }

    /**
     * Runs when the database file is first created. Because the query uses IF NOT EXISTS,
     * onUpgrade can also call it safely after the drop.
     */
    override fun onCreate(db: SQLiteDatabase?) {
        createTableIfNotExist(db)
    }

    /**
     * Performs no migration. Any version change, for example from 2 to 3, discards all stored
     * events and leaves an empty table.
     */
    override fun onUpgrade(db: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {
        dropTableIfExists(db)
        onCreate(db)
    }

    /**
     * A null db makes this a no-op.
     */
    internal fun createTableIfNotExist(db: SQLiteDatabase?) {
        db?.execSQL(EventsDatabaseTable.QUERY_CREATE_TABLE)
    }

    /**
     * A null db makes this a no-op.
     */
    internal fun dropTableIfExists(db: SQLiteDatabase?) {
        db?.execSQL(EventsDatabaseTable.QUERY_DROP_TABLE)
    }

    /**
     * Removes all rows but keeps the table and its schema.
     */
    internal fun clearTable() {
        writableDatabase.execSQL(EventsDatabaseTable.QUERY_CLEAR_TABLE)
    }

    /**
     * The event's id is not written. The returned row id, or -1 if the insert fails, can be
     * narrowed to an Int for getEventById.
     */
    fun insertEvent(event: Event): Long {
        val values = ContentValues()
        values.put(EventsDatabaseTable.COLUMN_NAME_NAME, event.name)
        values.put(EventsDatabaseTable.COLUMN_NAME_TIMESTAMP, event.timestamp)
        // A map whose toByteArray yields null is skipped, which leaves that column NULL.
        event.stringParams.toByteArray()?.let { values.put(EventsDatabaseTable.COLUMN_NAME_STRING_PARAMETERS, it) }
        event.integerParams.toByteArray()?.let { values.put(EventsDatabaseTable.COLUMN_NAME_INTEGER_PARAMETERS, it) }
        event.booleanParams.toByteArray()?.let { values.put(EventsDatabaseTable.COLUMN_NAME_BOOLEAN_PARAMETERS, it) }
        event.dateParams.toByteArray()?.let { values.put(EventsDatabaseTable.COLUMN_NAME_DATE_PARAMETERS, it) }
        // A null userData is stored as SQL NULL.
        values.put(EventsDatabaseTable.COLUMN_NAME_USER_DATA, event.userData)

        val db = this.writableDatabase
        return db.insert(EventsDatabaseTable.TABLE_NAME, null, values)
    }

    /**
     * Issues one DELETE per event, matched on its id. An event still holding UNDEFINED matches
     * only a row whose _id is -1. An id with no row deletes nothing.
     */
    internal fun deleteEvents(events: List<Event>) {
        events.forEach {
            val db = this.writableDatabase
            db.delete(EventsDatabaseTable.TABLE_NAME, "_id = " + it.id.toString(), null)
        }
    }

    /**
     * Same as deleteEvents but takes raw ids. Duplicate ids only repeat a delete that finds
     * nothing.
     */
    internal fun deleteEventsById(ids: List<Int>) {
        ids.forEach {
            val db = this.writableDatabase
            db.delete(EventsDatabaseTable.TABLE_NAME, "_id = " + it.toString(), null)
        }
    }

    /**
     * Uses a ? placeholder and limit 1, and returns null when no row has this id.
     */
    fun getEventById(id: Int): Event? {
        return getEvents(1, "_id = ?", arrayOf(id.toString())).firstOrNull()
    }

    /**
     * All parameters are optional. With none given, every row is returned in the order SQLite
     * yields, because no ORDER BY is passed.
     */
    fun getEvents(limit: Int? = null, selection: String? = null, selectionArgs: Array<String>? = null):
            MutableList<Event> {
        val db = this.readableDatabase
        val cursor = db.query(
                EventsDatabaseTable.TABLE_NAME,
                COLUMNS,
                selection,
                selectionArgs,
                null,
                null,
                null,
                limit?.toString()
        )

        val events = mutableListOf<Event>()

        // use closes the cursor even if building an Event throws.
        cursor.use {
            while (it.moveToNext()) {
                // Arguments follow Event's constructor order, with booleans before strings, not
                // the order of COLUMNS.
                events.add(Event(
                        it.getInt(it.getColumnIndex(EventsDatabaseTable.COLUMN_NAME_ID)),
                        it.getString(it.getColumnIndex(EventsDatabaseTable.COLUMN_NAME_NAME)),
                        it.getLong(it.getColumnIndex(EventsDatabaseTable.COLUMN_NAME_TIMESTAMP)),
                        it.getBlob(it.getColumnIndex(EventsDatabaseTable.COLUMN_NAME_BOOLEAN_PARAMETERS)).toAny() as? MutableMap<String, Boolean> ?: mutableMapOf(),
                        it.getBlob(it.getColumnIndex(EventsDatabaseTable.COLUMN_NAME_STRING_PARAMETERS)).toAny() as? MutableMap<String, String> ?: mutableMapOf(),
                        it.getBlob(it.getColumnIndex(EventsDatabaseTable.COLUMN_NAME_INTEGER_PARAMETERS)).toAny() as? MutableMap<String, Int> ?: mutableMapOf(),
                        it.getBlob(it.getColumnIndex(EventsDatabaseTable.COLUMN_NAME_DATE_PARAMETERS)).toAny() as? MutableMap<String, Int> ?: mutableMapOf(),
                        it.getString(it.getColumnIndex(EventsDatabaseTable.COLUMN_NAME_USER_DATA))))
            }
        }
        return events
    }
}
