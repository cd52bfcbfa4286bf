// Stands in for Yandex MapKit, which no registry serves: it keeps what the app gives it and draws nothing.
package com.yandex.mapkit.geometry.geo;

public class Projections {
    private static final Projection sphericalMercator = new Projection();

    public static Projection getSphericalMercator() { return sphericalMercator; }
}
