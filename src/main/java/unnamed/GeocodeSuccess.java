/*
 * Turns a parsed geocoding reply into one Address. getSearchDetail takes the first entry of the
 * results list, or the single result when that list is null or empty. It then reads that entry's
 * coordinates and takes the postal code and locality from its address components. The nested
 * classes hold the reply's fields under its JSON key names.
 */
package unnamed;

import java.util.List;

/**
 * A geocoding or place-details answer (Google JSON: "results", or "result" for details, with
 * formatted_address, geometry and address_components). searchDetail is the (first) place as an
 * Address.
 */
public class GeocodeSuccess extends RouteResult {
    private List<Result> results;
    private Result result;

    public Address getSearchDetail() {
        Result first = results != null && !results.isEmpty() ? results.get(0) : result;
        if (first == null) {
            return null;
        }
        // Missing geometry or location leaves the position at 0, 0 instead of returning null.
        double lat = 0;
        double lng = 0;
        if (first.geometry != null && first.geometry.location != null) {
            lat = first.geometry.location.lat;
            lng = first.geometry.location.lng;
        }
        return Address.fromGeocode(first.formatted_address, lat, lng,
                first.component("postal_code"), first.component("locality"));
    }

    static class Result {
        String formatted_address;
        Geometry geometry;
        List<Component> address_components;

        /**
         * Returns the long name of the first component whose types list holds the given type, e.g.
         * "locality"; null when none matches or the components are absent.
         */
        String component(String type) {
            if (address_components == null) {
                return null;
            }
            for (Component c : address_components) {
                if (c.types != null && c.types.contains(type)) {
                    return c.long_name;
                }
            }
            return null;
        }
    }

    static class Geometry {
        LatLngValue location;
    }

    static class LatLngValue {
        double lat;
        double lng;
    }

    static class Component {
        String long_name;
        List<String> types;
    }
}
