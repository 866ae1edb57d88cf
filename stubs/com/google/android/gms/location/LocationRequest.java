// Stand-in for the fused location provider's LocationRequest (the provider is a device service,
// handed on to Android's LocationManager here).
package com.google.android.gms.location;

public class LocationRequest {
    public static final int PRIORITY_BALANCED_POWER_ACCURACY = 102;

    /** Android's passive provider, which this stand-in hands on to, has no priorities. */
    public LocationRequest setPriority(int priority) {
        return this;
    }
}
