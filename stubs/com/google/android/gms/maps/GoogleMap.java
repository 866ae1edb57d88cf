// Stand-in for the maps SDK's GoogleMap (the map renderer is not rebuilt here): it keeps the
// camera, the traffic and my-location flags and the markers, and describes them as plain text.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {
    public interface OnMapLongClickListener {
        void onMapLongClick(LatLng latLng);
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private final Runnable onChange;
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2, 0, 0);
    private boolean traffic;
    private boolean myLocation;
    private OnMapLongClickListener longClickListener;

    GoogleMap(Runnable onChange) {
        this.onChange = onChange;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    /**
     * No location permission is checked here, unlike the maps SDK, which throws a
     * SecurityException without it.
     */
    public void setMyLocationEnabled(boolean enabled) {
        myLocation = enabled;
        onChange.run();
    }

    public void setTrafficEnabled(boolean enabled) {
        traffic = enabled;
        onChange.run();
    }

    public void moveCamera(CameraUpdate update) {
        camera = update.change.apply(camera);
        onChange.run();
    }

    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    /**
     * Unlike the maps SDK, which animates over durationMs and calls onFinish afterwards, this
     * ignores the duration, moves at once and calls onFinish before returning.
     */
    public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
        moveCamera(update);
        if (callback != null) {
            callback.onFinish();
        }
    }

    public Marker addMarker(MarkerOptions options) {
        final Marker[] marker = new Marker[1];
        marker[0] = new Marker(options, () -> {
            markers.remove(marker[0]);
            onChange.run();
        });
        markers.add(marker[0]);
        onChange.run();
        return marker[0];
    }

    public void setOnMapLongClickListener(OnMapLongClickListener listener) {
        longClickListener = listener;
    }

    /** The long-click listener hears of the point dxDp, dyDp away from the view's centre. */
    boolean longClick(double dxDp, double dyDp) {
        if (longClickListener == null) {
            return false;
        }
        // Web Mercator: the whole world is 256 * 2^zoom dp wide at this zoom.
        double world = 256 * Math.pow(2, camera.zoom);
        double lat = Math.toRadians(camera.target.latitude);
        double y = Math.log(Math.tan(Math.PI / 4 + lat / 2)) - dyDp / world * 2 * Math.PI;
        longClickListener.onMapLongClick(new LatLng(Math.toDegrees(2 * Math.atan(Math.exp(y)) - Math.PI / 2),
                camera.target.longitude + dxDp / world * 360));
        return true;
    }

    String describe() {
        StringBuilder text = new StringBuilder("Map at " + camera.target + ", zoom " + camera.zoom
                + "\nTraffic: " + (traffic ? "on" : "off") + "\nMy location: " + (myLocation ? "on" : "off"));
        for (Marker marker : markers) {
            text.append("\nMarker ").append(marker.getTitle() == null ? "" : marker.getTitle() + " ")
                    .append("at ").append(marker.getPosition());
        }
        return text.toString();
    }
}
