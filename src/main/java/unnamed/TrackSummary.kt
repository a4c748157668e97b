package unnamed

import android.location.Location

/** The GPS track recorded for a job and the distance along it, in metres. */
class TrackSummary(val locationTrack: ArrayList<Location>?, val distance: Double)
