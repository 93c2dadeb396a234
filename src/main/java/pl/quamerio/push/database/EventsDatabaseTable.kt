/*
 * Names the events table and its columns, and holds the fixed SQL that EventsDatabaseHelper runs
 * to create, drop or empty it.
 */
package pl.quamerio.push.database

/**
 * SQLite table for storing events
 */
object EventsDatabaseTable {
    const val TABLE_NAME = "events"
    /**
     * INTEGER PRIMARY KEY lets SQLite fill this when insertEvent leaves it out. The helper's
     * delete and lookup selections hardcode this name.
     */
    const val COLUMN_NAME_ID = "_id"
    const val COLUMN_NAME_NAME = "name"
    const val COLUMN_NAME_TIMESTAMP = "timestamp"
    const val COLUMN_NAME_STRING_PARAMETERS = "stringParameters"
    const val COLUMN_NAME_BOOLEAN_PARAMETERS = "booleanParameters"
    const val COLUMN_NAME_INTEGER_PARAMETERS = "integerParameters"
    const val COLUMN_NAME_DATE_PARAMETERS = "dateParameters"
    const val COLUMN_NAME_USER_DATA = "userData"

    /**
     * Each of the four parameter maps gets its own serialized BLOB column.
     */
    const val QUERY_CREATE_TABLE = "CREATE TABLE IF NOT EXISTS $TABLE_NAME " +
            "($COLUMN_NAME_ID INTEGER PRIMARY KEY," +
            "$COLUMN_NAME_NAME TEXT," +
            "$COLUMN_NAME_TIMESTAMP REAL," +
            "$COLUMN_NAME_STRING_PARAMETERS BLOB, " +
            "$COLUMN_NAME_BOOLEAN_PARAMETERS BLOB, " +
            "$COLUMN_NAME_INTEGER_PARAMETERS BLOB, " +
            "$COLUMN_NAME_DATE_PARAMETERS BLOB, " +
            "$COLUMN_NAME_USER_DATA TEXT)"

    const val QUERY_DROP_TABLE = "DROP TABLE IF EXISTS $TABLE_NAME"

    /**
     * Deletes rows only; unlike QUERY_DROP_TABLE, the table itself remains.
     */
    const val QUERY_CLEAR_TABLE = "DELETE FROM $TABLE_NAME"
}
