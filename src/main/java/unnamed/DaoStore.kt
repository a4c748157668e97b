package unnamed

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type
import java.util.Collections
import java.util.WeakHashMap
import net.sqlcipher.database.SQLiteDatabase

/**
 * The store's named values: one row per name in the AppValue table of the app database, the value
 * kept as JSON. The DAOs keep settings, lists and per-id records here; names of one record family
 * share a prefix ("book:<id>"), so a family can be listed, counted and cleared together.
 */
object DaoStore {
    private const val TABLE = "AppValue"
    @PublishedApi
    internal val gson = Gson()
    private val ready = Collections.synchronizedMap(WeakHashMap<SQLiteDatabase, Boolean>())

    private fun ensure(db: SQLiteDatabase) {
        if (ready[db] == true) return
        db.execSQL("CREATE TABLE IF NOT EXISTS $TABLE (name TEXT PRIMARY KEY, value TEXT)")
        ready[db] = true
    }

    fun raw(db: SQLiteDatabase, name: String): String? {
        ensure(db)
        db.rawQuery("SELECT value FROM $TABLE WHERE name = ?", arrayOf(name)).use { cursor ->
            return if (cursor.moveToFirst()) cursor.getString(0) else null
        }
    }

    fun <T> get(db: SQLiteDatabase, name: String, type: Type): T? {
        val json = raw(db, name) ?: return null
        return runCatching { gson.fromJson<T>(json, type) }.getOrNull()
    }

    inline fun <reified T> read(db: SQLiteDatabase, name: String): T? =
        get(db, name, object : TypeToken<T>() {}.type)

    fun put(db: SQLiteDatabase, name: String, value: Any?) {
        ensure(db)
        if (value == null) {
            remove(db, name)
            return
        }
        db.execSQL("INSERT OR REPLACE INTO $TABLE (name, value) VALUES (?, ?)", arrayOf<Any>(name, gson.toJson(value)))
    }

    fun contains(db: SQLiteDatabase, name: String): Boolean = raw(db, name) != null

    fun remove(db: SQLiteDatabase, name: String) {
        ensure(db)
        db.execSQL("DELETE FROM $TABLE WHERE name = ?", arrayOf<Any>(name))
    }

    /**
     * Removes the value of the name and every "name:<id>" record under it.
     */
    fun removeFamily(db: SQLiteDatabase, name: String) {
        ensure(db)
        db.execSQL("DELETE FROM $TABLE WHERE name = ? OR name LIKE ?", arrayOf<Any>(name, "$name:%"))
    }

    fun names(db: SQLiteDatabase, family: String): List<String> {
        ensure(db)
        val names = ArrayList<String>()
        db.rawQuery("SELECT name FROM $TABLE WHERE name LIKE ? ORDER BY rowid", arrayOf("$family:%")).use { cursor ->
            while (cursor.moveToNext()) names.add(cursor.getString(0))
        }
        return names
    }

    fun count(db: SQLiteDatabase, family: String): Int = names(db, family).size

    fun <T> list(db: SQLiteDatabase, family: String, type: Type): List<T> =
        names(db, family).mapNotNull { get<T>(db, it, type) }

    inline fun <reified T> readAll(db: SQLiteDatabase, family: String): List<T> =
        list(db, family, object : TypeToken<T>() {}.type)
}
