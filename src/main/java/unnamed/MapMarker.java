package unnamed;

import android.graphics.Bitmap;

/**
 * A marker drawn on the map, independent of the map provider. The provider's own marker object
 * is kept as markerData once the map has added it; moving, re-icon and removal go through the
 * Controller the provider attaches, so screens never touch provider types.
 *
 * @param <T> type of the provider's marker object
 */
public class MapMarker<T> {

    /** Implemented by the map provider that drew the marker. */
    public interface Controller {
        void remove(MapMarker<?> marker);

        void updatePosition(MapMarker<?> marker);

        void updateIcon(MapMarker<?> marker);
    }

    private double latitude;
    private double longitude;
    private Bitmap icon;
    private int iconResId;
    private float anchorU = 0.5f;
    private float anchorV = 1f;
    private int type;
    private int index;
    private T markerData;
    private Controller controller;

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public Bitmap getIcon() {
        return icon;
    }

    public int getIconResId() {
        return iconResId;
    }

    public float getAnchorU() {
        return anchorU;
    }

    public float getAnchorV() {
        return anchorV;
    }

    public int getType() {
        return type;
    }

    public int getIndex() {
        return index;
    }

    public T getMarkerData() {
        return markerData;
    }

    public void setMarkerData(T markerData) {
        this.markerData = markerData;
    }

    /** Same as setMarkerData. */
    public void setData(T markerData) {
        setMarkerData(markerData);
    }

    /** Same as getMarkerData. */
    public T getMarker() {
        return markerData;
    }

    /** Same as getMarkerData. */
    public T getPayload() {
        return markerData;
    }

    /** Same as getMarkerData. */
    public T getNmarker() {
        return markerData;
    }

    /** Same as setMarkerData. */
    public void setNmarker(T markerData) {
        this.markerData = markerData;
    }

    public void setController(Controller controller) {
        this.controller = controller;
    }

    public void setPosition(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
        if (controller != null) {
            controller.updatePosition(this);
        }
    }

    /** Shows a drawable resource as the icon from now on. */
    public void setIcon(int iconResId) {
        this.iconResId = iconResId;
        this.icon = null;
        if (controller != null) {
            controller.updateIcon(this);
        }
    }

    /** Same as setIcon(int). */
    public void setIconResId(int iconResId) {
        setIcon(iconResId);
    }

    /** Takes the marker off the map; it can't be shown again. */
    public void remove() {
        if (controller != null) {
            controller.remove(this);
        }
        controller = null;
        markerData = null;
    }

    /**
     * Collects the marker's look and place before the map draws it. The icon is a bitmap or a
     * drawable resource; the anchor (x, y or u, v) is the point of the icon on the position.
     */
    public static class Builder<T> {
        private final MapMarker<T> marker = new MapMarker<>();

        public double getLatitude() {
            return marker.latitude;
        }

        public void setLatitude(double latitude) {
            marker.latitude = latitude;
        }

        public double getLongitude() {
            return marker.longitude;
        }

        public void setLongitude(double longitude) {
            marker.longitude = longitude;
        }

        /** The icon as a drawable resource (0 when a bitmap is used). */
        public int getIcon() {
            return marker.iconResId;
        }

        public void setIcon(int iconResId) {
            setIconResId(iconResId);
        }

        public void setIcon(Bitmap icon) {
            marker.icon = icon;
        }

        /** Same as setIcon(Bitmap). */
        public void setBitmap(Bitmap bitmap) {
            setIcon(bitmap);
        }

        public void setIconResId(int iconResId) {
            marker.iconResId = iconResId;
        }

        public float getAnchorX() {
            return marker.anchorU;
        }

        public void setAnchorX(float anchorX) {
            marker.anchorU = anchorX;
        }

        public float getAnchorY() {
            return marker.anchorV;
        }

        public void setAnchorY(float anchorY) {
            marker.anchorV = anchorY;
        }

        public void setAnchorU(float anchorU) {
            setAnchorX(anchorU);
        }

        public void setAnchorV(float anchorV) {
            setAnchorY(anchorV);
        }

        public void setType(int type) {
            marker.type = type;
        }

        public void setIndex(int index) {
            marker.index = index;
        }

        // Short forms of the setters above.

        public void icon(int iconResId) {
            setIconResId(iconResId);
        }

        public void icon(Bitmap icon) {
            setIcon(icon);
        }

        public void anchorX(float anchorX) {
            setAnchorX(anchorX);
        }

        public void anchorY(float anchorY) {
            setAnchorY(anchorY);
        }

        public void latitude(double latitude) {
            setLatitude(latitude);
        }

        public void longitude(double longitude) {
            setLongitude(longitude);
        }

        public MapMarker<T> build() {
            return marker;
        }
    }

    /** The builder under the name some screens use. */
    public static class MapMarkerBuilder<T> extends Builder<T> {
    }
}
