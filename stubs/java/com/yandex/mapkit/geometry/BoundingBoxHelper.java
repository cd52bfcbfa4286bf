// Stands in for Yandex MapKit, which no registry serves: it keeps what the app gives it and draws nothing.
package com.yandex.mapkit.geometry;

public class BoundingBoxHelper {
    /** The smallest box around the points (no wrap across the 180th meridian). */
    public static BoundingBox getBounds(Polyline polyline) {
        double south = 90, west = 180, north = -90, east = -180;
        for (Point p : polyline.getPoints()) {
            south = Math.min(south, p.getLatitude());
            north = Math.max(north, p.getLatitude());
            west = Math.min(west, p.getLongitude());
            east = Math.max(east, p.getLongitude());
        }
        return new BoundingBox(new Point(south, west), new Point(north, east));
    }
}
