package unnamed

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

/**
 * Opens the legacy device database device.db, whose device table holds the fleet code.
 */
class LegacyDeviceDbHelper(context: Context) : SQLiteOpenHelper(context, "device.db", null, 1) {
    override fun onCreate(db: SQLiteDatabase) {}
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}
    override fun onDowngrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}

    companion object {
        /**
         * The fleet code of the device table, or null when the table or the value is missing.
         */
        @JvmStatic
        fun readDevice(db: SQLiteDatabase): String? = runCatching {
            db.rawQuery("SELECT fleetId FROM device LIMIT 1", null).use { if (it.moveToFirst()) it.getString(0) else null }
        }.getOrNull()
    }
}
