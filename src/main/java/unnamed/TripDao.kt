package unnamed

import android.location.Location
import net.sqlcipher.database.SQLiteDatabase

/**
 * TripDao of the local store: each call reads or writes the store's named values (DaoStore), a
 * getter reading what its save/set/update partner wrote under the same name.
 */
object TripDao {

    // Trips are kept one record per trip id ("trip:<id>"); the current one is the latest saved that is under way
    // (a status of TripStatus): My trips keeps the driver's trips to come too, and the trip page ends a current one that is not.
    fun saveTrip(db: SQLiteDatabase, trip: Trip) {
        val id = trip.tripId ?: return
        DaoStore.put(db, "trip:$id", trip)
        if (trip.status != null) DaoStore.put(db, "currentTrip", id)
    }

    fun saveTrips(db: SQLiteDatabase, list: List<Trip>?) {
        list?.forEach { saveTrip(db, it) }
    }

    fun getTrip(db: SQLiteDatabase, id: String): Trip? = DaoStore.read<Trip>(db, "trip:$id")

    fun getCurrent(db: SQLiteDatabase): Trip? = DaoStore.read<String>(db, "currentTrip")?.let { getTrip(db, it) }

    fun getPage(db: SQLiteDatabase, offset: Int, limit: Int): List<Trip>? =
        DaoStore.readAll<Trip>(db, "trip").drop(offset).take(limit)

    fun getTripCount(db: SQLiteDatabase): Int = DaoStore.count(db, "trip")

    fun removeTrip(db: SQLiteDatabase, tripId: String) {
        DaoStore.remove(db, "trip:$tripId")
        if (DaoStore.read<String>(db, "currentTrip") == tripId) DaoStore.remove(db, "currentTrip")
    }

    fun deleteTrip(db: SQLiteDatabase, it: Trip) {
        it.tripId?.let { id -> removeTrip(db, id) }
    }

    fun clearAll(db: SQLiteDatabase) {
        DaoStore.removeFamily(db, "trip")
        DaoStore.remove(db, "currentTrip")
    }

    /** The stored trip's stage; under way, it becomes the current trip. */
    fun setTripStatus(db: SQLiteDatabase, tripId: String, status: Trip.TripStatus) {
        getTrip(db, tripId)?.let { it.status = status; saveTrip(db, it) }
    }
}
