package unnamed

import android.location.Location
import net.sqlcipher.database.SQLiteDatabase

/**
 * LocationSummaryDao of the local store: each call reads or writes the store's named values (DaoStore), a
 * getter reading what its save/set/update partner wrote under the same name.
 */
object LocationSummaryDao {

    fun getLocationSummary(db: SQLiteDatabase): TrackSummary? = DaoStore.read<TrackSummary>(db, "locationSummary")

    fun saveDistances(db: SQLiteDatabase, elements: HashMap<Long, Double>) { DaoStore.put(db, "distances", elements) }

    fun saveLocation(db: SQLiteDatabase, location: Location?) { DaoStore.put(db, "location", location) }
}
