// Stand-in for the maps SDK's UiSettings (the map renderer is not rebuilt here): the plain map view
// has no buttons, so these settings change nothing.
package com.google.android.gms.maps;

public final class UiSettings {
    public void setMyLocationButtonEnabled(boolean enabled) {
    }

    public void setCompassEnabled(boolean enabled) {
    }

    public void setZoomControlsEnabled(boolean enabled) {
    }
}
