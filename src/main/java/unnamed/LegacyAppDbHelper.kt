package unnamed

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

/**
 * Opens the legacy, unencrypted profile database QUp.db so SqlPersistentStore can move its
 * profile over. It never creates or upgrades tables.
 */
class LegacyAppDbHelper(context: Context) : SQLiteOpenHelper(context, "QUp.db", null, 1) {
    override fun onCreate(db: SQLiteDatabase) {}
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}
    override fun onDowngrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}
}
