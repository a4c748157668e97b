package unnamed;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import java.util.List;

/**
 * A directions answer (Google directions JSON: routes with overview_polyline, bounds and legs).
 * The getters describe the first route: its encoded path, its bounds and its length in metres.
 */
public class DirectionRoute extends RouteResult {
    private List<Route> routes;

    private Route first() {
        return routes == null || routes.isEmpty() ? null : routes.get(0);
    }

    public String getOverview_polyline() {
        Route route = first();
        return route == null || route.overview_polyline == null ? null : route.overview_polyline.points;
    }

    public LatLngBounds getBounds() {
        Route route = first();
        if (route == null || route.bounds == null || route.bounds.southwest == null || route.bounds.northeast == null) {
            return null;
        }
        return new LatLngBounds(route.bounds.southwest.toLatLng(), route.bounds.northeast.toLatLng());
    }

    /** Sum of the legs of the first route, in metres. */
    public double getDistance() {
        Route route = first();
        double total = 0;
        if (route != null && route.legs != null) {
            for (Leg leg : route.legs) {
                if (leg.distance != null) {
                    total += leg.distance.value;
                }
            }
        }
        return total;
    }

    static class Route {
        Polyline overview_polyline;
        Bounds bounds;
        List<Leg> legs;
    }

    static class Polyline {
        String points;
    }

    static class Bounds {
        Point northeast;
        Point southwest;
    }

    static class Point {
        double lat;
        double lng;

        LatLng toLatLng() {
            return new LatLng(lat, lng);
        }
    }

    static class Leg {
        Value distance;
    }

    static class Value {
        double value;
    }
}
