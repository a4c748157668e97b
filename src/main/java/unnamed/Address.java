package unnamed;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * A place of a job (pickup, destination, extra destination, delivery stop) as the server sends it.
 * Coordinates are [longitude, latitude], like every geo array the app sends.
 */
public class Address implements Serializable {

    private String address;
    private String name;
    private double[] geo;
    /** The device fix where the stop really happened; geo may hold the geocoded place. */
    private double[] geoGps;
    private String zoneId;
    private String timezone;
    private String zipCode;
    private String city;
    private AddressDetails addressDetails;
    private boolean dropped;
    private double distanceTour;

    /** A place found by geocoding: its text, [lat, lng] position, zip code and city. */
    static Address fromGeocode(String address, double latitude, double longitude, String zipCode, String city) {
        Address a = new Address();
        a.address = address;
        a.geo = new double[]{longitude, latitude};
        a.zipCode = zipCode;
        a.city = city;
        return a;
    }

    /** Parses one address object; null for a missing or JSON-null element. */
    public static Address parseAddress(JsonElement element) {
        if (element == null || !element.isJsonObject()) {
            return null;
        }
        return new Gson().fromJson(element, Address.class);
    }

    /** Parses an array of addresses; null for a missing or non-array element. */
    public static ArrayList<Address> parseAddressList(JsonElement element) {
        if (element == null || !element.isJsonArray()) {
            return null;
        }
        return new Gson().fromJson(element, new TypeToken<ArrayList<Address>>() { }.getType());
    }

    public String getAddress() {
        return address;
    }

    public String getName() {
        return name;
    }

    public double[] getGeo() {
        return geo;
    }

    public void setGeo(double[] geo) {
        this.geo = geo;
    }

    public void setGeoGps(double[] geoGps) {
        this.geoGps = geoGps;
    }

    public String getZoneId() {
        return zoneId;
    }

    public String getTimezone() {
        return timezone;
    }

    public String getZipCode() {
        return zipCode;
    }

    public String getCity() {
        return city;
    }

    public AddressDetails getAddressDetails() {
        return addressDetails;
    }

    /** Whether the driver has already dropped at this stop. */
    public boolean isDropped() {
        return dropped;
    }

    public void setDropped(boolean dropped) {
        this.dropped = dropped;
    }

    public void setDistanceTour(double distanceTour) {
        this.distanceTour = distanceTour;
    }

    /** The place as a LatLng, or null without coordinates. */
    public LatLng getLatLng() {
        if (geo == null || geo.length < 2) {
            return null;
        }
        return new LatLng(geo[1], geo[0]);
    }

    /** "lat,lng" as the direction services take it; "" without coordinates. */
    public String getLatLngString() {
        if (geo == null || geo.length < 2) {
            return "";
        }
        return geo[1] + "," + geo[0];
    }

    /**
     * First line of the address: the point of interest when there is one, else the first
     * {@code parts} comma-separated parts of the address (at least one).
     */
    public String shortAddress(int parts) {
        if (hasPointOfInterest()) {
            return addressDetails.getPointOfInterest();
        }
        String[] split = splitAddress();
        int n = Math.min(Math.max(parts, 1), split.length);
        return join(split, 0, n);
    }

    /**
     * Second line of the address: the whole address under a point of interest, else what
     * shortAddress(parts) leaves out.
     */
    public String subAddress(int parts) {
        if (hasPointOfInterest()) {
            return address != null ? address : "";
        }
        String[] split = splitAddress();
        int n = Math.min(Math.max(parts, 1), split.length);
        return join(split, n, split.length);
    }

    private boolean hasPointOfInterest() {
        return addressDetails != null && addressDetails.getPointOfInterest() != null
                && !addressDetails.getPointOfInterest().isEmpty();
    }

    private String[] splitAddress() {
        String full = address != null ? address : (name != null ? name : "");
        String[] split = full.split(",");
        for (int i = 0; i < split.length; i++) {
            split[i] = split[i].trim();
        }
        return split;
    }

    private static String join(String[] parts, int from, int to) {
        StringBuilder sb = new StringBuilder();
        for (int i = from; i < to; i++) {
            if (parts[i].isEmpty()) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append(", ");
            }
            sb.append(parts[i]);
        }
        return sb.toString();
    }

    /** The structured parts of the address the geocoder gave. */
    public static class AddressDetails implements Serializable {
        private String pointOfInterest;

        public String getPointOfInterest() {
            return pointOfInterest;
        }
    }
}
