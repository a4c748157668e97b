package unnamed;

import android.location.Location;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * What the tracker recorded for one booking: the distance driven so far (metres) and the GPS
 * fixes it was measured from.
 */
public class TrackingLocation implements Serializable {
    private double distance;
    private transient ArrayList<Location> locations = new ArrayList<>();

    public TrackingLocation() {
    }

    public TrackingLocation(double distance, ArrayList<Location> locations) {
        this.distance = distance;
        this.locations = locations;
    }

    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public ArrayList<Location> getLocations() {
        return locations;
    }

    public void setLocations(ArrayList<Location> locations) {
        this.locations = locations;
    }
}
