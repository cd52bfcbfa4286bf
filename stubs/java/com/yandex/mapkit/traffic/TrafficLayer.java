// Stands in for Yandex MapKit, which no registry serves: it keeps what the app gives it and draws nothing.
package com.yandex.mapkit.traffic;

public class TrafficLayer {
    private boolean trafficVisible;

    public void setTrafficVisible(boolean visible) { trafficVisible = visible; }

    public boolean isTrafficVisible() { return trafficVisible; }
}
