// Stand-in for Google Maps' Polyline: remove() takes it off the map it was added to.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Polyline {
    private final List<Polyline> onMap;
    private final List<LatLng> points;

    public Polyline(List<Polyline> onMap, List<LatLng> points) {
        this.onMap = onMap;
        this.points = points;
    }

    public void remove() {
        onMap.remove(this);
    }

    public List<LatLng> getPoints() {
        return points;
    }
}
