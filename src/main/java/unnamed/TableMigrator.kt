package unnamed

import net.sqlcipher.database.SQLiteDatabase

/**
 * Brings an existing table up to a column list: a table that does not exist is created, and any
 * column of the list the table lacks is added.
 */
object TableMigrator {

    fun migrate(db: SQLiteDatabase, table: String, columns: String) {
        db.execSQL("CREATE TABLE IF NOT EXISTS $table ($columns)")
        val existing = HashSet<String>()
        db.rawQuery("PRAGMA table_info($table)", null).use { cursor ->
            val nameIndex = cursor.getColumnIndex("name")
            while (cursor.moveToNext()) existing.add(cursor.getString(nameIndex).lowercase())
        }
        for (definition in columns.split(",")) {
            val column = definition.trim()
            if (column.isEmpty()) continue
            val name = column.split(Regex("\\s+"))[0]
            if (name.lowercase() !in existing) {
                db.execSQL("ALTER TABLE $table ADD COLUMN $column")
                existing.add(name.lowercase())
            }
        }
    }
}
