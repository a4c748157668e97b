package unnamed;

import com.google.android.gms.maps.model.LatLngBounds;

/** A route from the directions service: its encoded path, its bounds and its length. */
public class DirectionRoute extends RouteResult {
    private String overview_polyline;
    private LatLngBounds bounds;
    private double distance;

    public String getOverview_polyline() {
        return overview_polyline;
    }

    public LatLngBounds getBounds() {
        return bounds;
    }

    public double getDistance() {
        return distance;
    }
}
