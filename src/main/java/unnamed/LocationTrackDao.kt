/*
 * Stores and reads location data for books in an SQLCipher database, across three tables:
 * per-point tracks (LocationTrack), on-the-way tracks (LocationTrackOTW), and snapshots of book
 * ids with their statuses (trackBooks). The insert methods return false when the insert yields row
 * id -1, and those failures are also sent to logTrackData. The two read methods rebuild Location
 * objects and sum the distance between consecutive points. Each read then drains trackBooks
 * through exportTrackBooks into the log, so a read also empties that table.
 */
package unnamed

import android.content.ContentValues
import android.location.Location
import android.text.TextUtils
import java.util.Collections
import net.sqlcipher.database.SQLiteDatabase
import org.json.JSONArray
import org.json.JSONObject

object LocationTrackDao {

    /**
     * Writes one snapshot row, storing the book id list and the status list in their Kotlin
     * toString form, for example "[a, b]". The time comes from the fix when a location is given
     * and from the current clock otherwise. With no location, no location column is set.
     */
    fun insertTrackBooks(db: SQLiteDatabase, bookIds: ArrayList<String>, allJobStatus: List<Book>, lastLocation: Location?){
        var ss:ArrayList<String> = ArrayList()
        for (jB in allJobStatus){
            ss.add(jB.status.toString())
        }
        val time = System.currentTimeMillis()
        val values = ContentValues()
        values.put("books", bookIds.toString())
        values.put("status", ss.toString())
        if (lastLocation!=null){
            values.put("location",lastLocation.latitude.toString() + ", " + lastLocation.longitude)
            values.put("time", lastLocation.time)
        }else{
            values.put("time", time)
        }
        db.insert("trackBooks", null, values)
    }

    fun insertLocationTrack(db: SQLiteDatabase, loc: Location, bookStr: String?): Boolean {
        val values = ContentValues()
        // The "Lon" column holds the latitude and the "Lat" column the longitude
        values.put("trackingLocationLon", loc.latitude)
        values.put("trackingLocationLat", loc.longitude)
        // If any of these puts throws, the error is swallowed and the fields after it stay unset,
        // yet the row is still inserted.
        try{
            values.put("accuracy", loc.accuracy)
            values.put("time",loc.time)
            values.put("provider",loc.provider)
            values.put("altitude",loc.altitude)
        }catch (ex:Throwable){}

        values.put("trackingBookId", bookStr)
        val rowId = db.insert("LocationTrack", null, values)
        // A row id of -1 is reported as false and logged with the point and book.
        if(rowId == -1L){
            val data = JSONObject()
            data.put("latitude",loc.latitude)
            data.put("longitude",loc.longitude)
            data.put("result",rowId)
            data.put("bookId",bookStr)
            data.put("action","add_pob")
            logTrackData(data)
        }
        return rowId != -1L
    }


    /**
     * Works like insertLocationTrack, but stores only the coordinates and the book id. The same
     * column swap applies: latitude goes into the Lon column.
     */
    fun insertLocationTrackOtw(
        db: SQLiteDatabase,
        loc: Location,
        bookId: String?
    ): Boolean {
        val values = ContentValues()
        values.put("trackingLocationLonOTW", loc.latitude)
        values.put("trackingLocationLatOTW", loc.longitude)
        values.put("trackingBookIdOTW", bookId)
        val rowId = db.insert("LocationTrackOTW", null, values)
        if(rowId == -1L){
            val data = JSONObject()
            data.put("latitude",loc.latitude)
            data.put("longitude",loc.longitude)
            data.put("result",rowId)
            data.put("bookId",bookId)
            data.put("action","add_otw")
            logTrackData(data)
        }
        return rowId != -1L
    }

    /**
     * Keeps only rows whose book id is in bookIds, removing them from both track tables. One "?"
     * placeholder is built per id, so for ids a and b the clause is "not in (?,?)" bound to a and
     * b.
     */
    fun deleteTrackedBooks(db: SQLiteDatabase, bookIds: ArrayList<String>) {
        db.delete(
            "LocationTrack",
            String.format(
                "trackingBookId not in (%s)",
                TextUtils.join(",", Collections.nCopies(bookIds.size, "?"))
            ),
            bookIds.toTypedArray()
        )

        db.delete(
            "LocationTrackOTW",
            String.format(
                "trackingBookIdOTW not in (%s)",
                TextUtils.join(",", Collections.nCopies(bookIds.size, "?"))
            ),
            bookIds.toTypedArray()
        )
    }


    /**
     * Reads every trackBooks row into a JSON array under "TrackBooks", keeping a null time as
     * null. It then deletes every row, since the where clause "1" is always true, so each call
     * hands over the snapshots only once.
     */
    fun exportTrackBooks(database : SQLiteDatabase) : JSONObject{
        val trackBooks = database.rawQuery("SELECT * FROM trackBooks", null)
        val data = JSONObject()
        val trackJson = JSONArray()
        if (trackBooks.moveToFirst()) {
            while (!trackBooks.isAfterLast()) {
                val allTrackBookJS = JSONObject()
                val statuss = trackBooks.getString(trackBooks.getColumnIndex("status"))
                val bookss = trackBooks.getString(trackBooks.getColumnIndex("books"))
                val columnIndex = trackBooks.getColumnIndex("time")
                val timess: Long? =
                    if (trackBooks.isNull(columnIndex)) null else trackBooks.getLong(
                        columnIndex
                    )
                val locationss = trackBooks.getString(trackBooks.getColumnIndex("location"))
                allTrackBookJS.put("books",bookss)
                allTrackBookJS.put("status",statuss)
                allTrackBookJS.put("location",locationss)
                allTrackBookJS.put("time",timess)
                trackJson.put(allTrackBookJS)
                trackBooks.moveToNext()
            }
        }
        data.put("TrackBooks",trackJson)
        // Runs after the loop has read all rows, so nothing is deleted before it is exported.
        database.delete("trackBooks", "1", null)
        trackBooks.close()
        return data
    }


    /**
     * Returns the book's points in query order and the summed distance in metres between each
     * point and the one before it.
     */
    fun getLocationTrack(db: SQLiteDatabase, bookId: String): TrackSummary {
        val locationTrack = ArrayList<Location>()
        val result = db.rawQuery(
            "SELECT * FROM LocationTrack where trackingBookId=?",
            arrayOf(bookId)
        )
        var distance = 0.0


        if (result.moveToFirst()) {
            var lastLocation: Location? = null
            while (!result.isAfterLast) {
                val location = Location("")
                location.latitude =
                    result.getDouble(result.getColumnIndex("trackingLocationLon"))
                location.longitude =
                    result.getDouble(result.getColumnIndex("trackingLocationLat"))
                try{
                    location.accuracy = result.getDouble(result.getColumnIndex("accuracy")).toFloat()
                    location.time = result.getLong(result.getColumnIndex("time"))
                    location.provider = result.getString(result.getColumnIndex("provider"))
                    location.altitude = result.getDouble(result.getColumnIndex("altitude"))
                }catch (ex:Throwable){}

                if (lastLocation != null) {
                    val currentDistance = lastLocation.distanceTo(location)
                    // A leg is skipped only when it is at least 5000 m long and the fixes are no
                    // more than 60000 ms apart. For example, a 6000 m leg 30 s apart is dropped,
                    // while the same leg 2 minutes apart is counted.
                    if (currentDistance < 5000 || ((location.time - lastLocation.time) > 1000 * 60)) {
                        distance += currentDistance
                    }
                }
                lastLocation = location
                locationTrack.add(location)
                result.moveToNext()
            }
        }
        result.close()
        // A failure while exporting or logging the snapshots is swallowed, so the summary is still
        // returned.
        try{
            logTrackData(exportTrackBooks(db))
        }catch (ex:Throwable){}

        return TrackSummary(locationTrack, distance)
    }

    /**
     * Unlike getLocationTrack, this reads only coordinates and keeps each point's time unset. When
     * no row matches, the track passed to TrackSummary is null rather than an empty list.
     */
    fun getLocationTrackOtw(db: SQLiteDatabase, bookId: String): TrackSummary {
        var locationTrack: ArrayList<Location>? = null
        val result = db.rawQuery(
            "SELECT * FROM LocationTrackOTW where trackingBookIdOTW=?",
            arrayOf(bookId)
        )
        var distance = 0.0

        if (result.moveToFirst()) {
            var lastLocation: Location? = null
            locationTrack = ArrayList()
            while (!result.isAfterLast) {
                val location = Location("")
                location.latitude = result.getDouble(result.getColumnIndex("trackingLocationLonOTW"))
                location.longitude = result.getDouble(result.getColumnIndex("trackingLocationLatOTW"))
                if (lastLocation != null) {
                    val currentDistance = lastLocation.distanceTo(location)
                    if (currentDistance < 5000 || ((location.time - lastLocation.time) > 1000 * 60)) {
                        distance += currentDistance
                    }
                }
                lastLocation = location
                locationTrack.add(location)
                result.moveToNext()
            }
        }
        result.close()
        try{
            logTrackData(exportTrackBooks(db))
        }catch (ex:Throwable){}

        return TrackSummary(locationTrack, distance)
    }

    /**
     * Every failed insert and every trackBooks export ends here, passed to AppLogger under fixed
     * tags.
     */
    fun logTrackData(json : JSONObject){
        AppLogger.log("BookTrackLogDB", "TrackingLocalData", json)
    }

}
