// Stand-in for the fused location provider's LocationCallback (the provider is a device service,
// handed on to Android's LocationManager here).
package com.google.android.gms.location;

public abstract class LocationCallback {
    public void onLocationResult(LocationResult result) {
    }
}
