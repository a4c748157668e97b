/*
 * Decides whether a map coordinate lies inside a boundary polygon read from the asset
 * china_polygon.txt, using even-odd ray casting. isInChina loads the vertices on every call,
 * isPointInPolygon walks the edges, and rayIntersects tests one edge; the float helpers share no
 * state with them.
 */
package unnamed

import android.content.Context
import com.google.android.gms.maps.model.LatLng
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import kotlin.math.max
import kotlin.math.min
import kotlin.math.pow
import kotlin.math.sqrt

object ChinaPolygonChecker {
    @JvmStatic
    fun isInChina(context: Context, latLng: LatLng?): Boolean {
        var reader: BufferedReader? = null
        latLng ?: return false
        val polygon = ArrayList<LatLng>()
        try {
            // Each line gives latitude then longitude, split on commas; an IOException from
            // opening or reading leaves the polygon empty, so the result is false.
            reader = BufferedReader(InputStreamReader(context.assets.open("china_polygon.txt"), "UTF-8"))
            reader.readLines().forEach {
                it.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray().also {
                    polygon.add(LatLng(it[0].toDouble(), it[1].toDouble()))
                }
            }
        } catch (e: IOException) {
        } finally {
            try {
                reader?.close()
            } catch (e: IOException) {
            }
        }

        return isPointInPolygon(latLng, polygon)
    }

    @JvmStatic
    fun distance(x1: Float, y1: Float, x2: Float, y2: Float): Float =
        sqrt((x1 - x2).toDouble().pow(2.0) + (y1 - y2).toDouble().pow(2.0)).toFloat()

    @JvmStatic
    fun normalizeAngle(a: Float): Float {
        var angle = a
        val PI_DOUBLE = 2.0 * Math.PI
        if (angle < 0 || angle > PI_DOUBLE) {
            // An angle outside 0 to 2π wraps into that range, e.g. -1 gives about 5.28.
            angle = ((angle % PI_DOUBLE + PI_DOUBLE) % PI_DOUBLE).toFloat()
        }
        return angle
    }

    fun isPointInPolygon(tap: LatLng, vertices: ArrayList<LatLng>): Boolean {
        val numVertices = vertices.size
        var intersectCount = 0
        for (idx in vertices.indices) {
            val vertex1: LatLng = vertices[idx]
            // The last vertex pairs with the first to close the ring; an odd count of crossed
            // edges means inside, and an empty list gives zero crossings and false.
            val vertex2: LatLng = vertices[if (idx + 1 >= numVertices) 0 else idx + 1]
            if (rayIntersects(tap, vertex1, vertex2)) {
                intersectCount++
            }
        }
        return intersectCount % 2 == 1
    }

    // Ray-casting test: whether a ray from the point crosses the edge v1-v2
    fun rayIntersects(point: LatLng, v1: LatLng, v2: LatLng): Boolean {
        var pointX: Double = point.longitude
        var pointY: Double = point.latitude
        var vertex1X: Double = v1.longitude
        var vertex1Y: Double = v1.latitude
        var vertex2X: Double = v2.longitude
        var vertex2Y: Double = v2.latitude
        // The range check and slope comparison below rely on vertex1 being the lower end of the
        // edge.
        if (vertex1Y > vertex2Y) {
            val y = vertex1Y
            vertex1Y = vertex2Y
            vertex2Y = y
            val x = vertex1X
            vertex1X = vertex2X
            vertex2X = x
        }
        // All three longitudes shift by 360 together when any is negative, which keeps their
        // east-west order on one positive scale.
        if (pointX < 0.0F || vertex1X < 0.0F || vertex2X < 0.0F) {
            pointX += 360.0F
            vertex1X += 360.0F
            vertex2X += 360.0F
        }
        // Nudging a point level with a vertex stops a ray through that vertex being counted for
        // both edges meeting there.
        if (pointY == vertex1Y || pointY == vertex2Y) {
            pointY += 0.00000001
        }
        val slope1 = if (vertex1X != pointX) (pointY - vertex1Y) / (pointX - vertex1X) else Double.POSITIVE_INFINITY
        val slope2 = if (vertex1X != vertex2X) (vertex2Y - vertex1Y) / (vertex2X - vertex1X) else Double.POSITIVE_INFINITY

        // Counts when the point is within the edge's latitude span, not east of both ends, and
        // either west of both or left of the edge: for edge (0,0)-(10,10) as longitude, latitude
        // and point (2,5), slope1 is 2.5 and slope2 is 1, so it counts.
        return !(pointY > vertex2Y || pointY < vertex1Y || pointX > max(vertex1X, vertex2X)) &&
                (pointX < min(vertex1X, vertex2X) || slope1 >= slope2)
    }

    @JvmStatic
    fun toRadians(degrees: Float): Float = (degrees * Math.PI).toFloat() / 180.0F
    @JvmStatic
    fun toDegrees(radians: Float): Float = (radians * 180 / Math.PI).toFloat()
}
