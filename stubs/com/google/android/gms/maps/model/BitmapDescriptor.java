// Stand-in for the maps SDK's BitmapDescriptor (the map renderer is not rebuilt here): the icon's
// drawable resource.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
