// Stand-in for the fused location provider's LocationServices (the provider is a device service,
// handed on to Android's LocationManager here).
package com.google.android.gms.location;

import android.content.Context;

public final class LocationServices {
    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return new FusedLocationProviderClient(context);
    }
}
