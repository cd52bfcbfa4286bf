// Stands in for Yandex MapKit, which no registry serves: it keeps what the app gives it and draws nothing.
package com.yandex.mapkit;

public class MapKitFactory {
    private static final MapKit instance = new MapKit();

    public static MapKit getInstance() { return instance; }
}
