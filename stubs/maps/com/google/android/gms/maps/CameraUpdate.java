// Stand-in for Google Maps' CameraUpdate: a camera move, which nothing shows here.
package com.google.android.gms.maps;

public final class CameraUpdate {
}
