// Stand-in for Google Maps' OnMapReadyCallback (no served Maps fits the support library's fragments).
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
