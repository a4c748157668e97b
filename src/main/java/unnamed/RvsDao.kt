package unnamed

import android.location.Location
import net.sqlcipher.database.SQLiteDatabase

/**
 * RvsDao of the local store: each call reads or writes the store's named values (DaoStore), a
 * getter reading what its save/set/update partner wrote under the same name.
 */
object RvsDao {

    fun clear(db: SQLiteDatabase) { DaoStore.removeFamily(db, "clear") }

    fun getRequestCount(db: SQLiteDatabase): Int = DaoStore.read<Int>(db, "requestCount") ?: 0

    fun getRvsSetting(db: SQLiteDatabase): RvsSetting? = DaoStore.read<RvsSetting>(db, "rvsSetting")

    fun isRvsEnabled(db: SQLiteDatabase): Boolean = DaoStore.read<Boolean>(db, "rvs") ?: false

    fun saveRvsSetting(db: SQLiteDatabase, rvsSetting: RvsSetting) { DaoStore.put(db, "rvsSetting", rvsSetting) }

    fun setRvs(db: SQLiteDatabase, flag: Boolean) { DaoStore.put(db, "rvs", flag) }

    fun setRvsValue(db: SQLiteDatabase, value: Int) { DaoStore.put(db, "rvsValue", value) }
}
