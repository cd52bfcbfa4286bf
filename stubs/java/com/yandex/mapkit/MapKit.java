// Stands in for Yandex MapKit, which no registry serves: it keeps what the app gives it and draws nothing.
package com.yandex.mapkit;

import com.yandex.mapkit.map.MapWindow;
import com.yandex.mapkit.traffic.TrafficLayer;

public class MapKit {
    private int started;

    /**
     * Ignores the window, though MapKit ties the layer to it.
     */
    public TrafficLayer createTrafficLayer(MapWindow mapWindow) { return new TrafficLayer(); }

    public void onStart() { started++; }

    public void onStop() { started--; }

    /** How many onStart calls are not yet matched by onStop. */
    public int getStarted() { return started; }
}
