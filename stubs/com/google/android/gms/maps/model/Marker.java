// Stand-in for the maps SDK's Marker (the map renderer is not rebuilt here): a marker on the map
// until it is removed.
package com.google.android.gms.maps.model;

public final class Marker {
    private final MarkerOptions options;
    private final Runnable onRemove;

    public Marker(MarkerOptions options, Runnable onRemove) {
        this.options = options;
        this.onRemove = onRemove;
    }

    public String getTitle() {
        return options.title;
    }

    public LatLng getPosition() {
        return options.position;
    }

    public void remove() {
        onRemove.run();
    }
}
