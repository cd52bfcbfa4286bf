// Stands in for Yandex MapKit, which no registry serves: it keeps what the app gives it and draws nothing.
package com.yandex.mapkit.map;

import com.yandex.mapkit.ScreenPoint;
import com.yandex.mapkit.geometry.Point;
import com.yandex.mapkit.mapview.MapView;

/**
 * Screen and world positions in spherical Mercator: the camera's target is the view's centre and a
 * world of 256 pixels doubles with each zoom level (azimuth and tilt are not applied).
 */
public class MapWindow {
    private final MapView view;

    public MapWindow(MapView view) { this.view = view; }

    private double scale() { return 256 * Math.pow(2, view.getMap().getCameraPosition().getZoom()); }

    public ScreenPoint worldToScreen(Point point) {
        Point target = view.getMap().getCameraPosition().getTarget();
        double s = scale();
        // A focus rect set on the view is ignored here, while MapKit draws the camera target at
        // the focus rect's centre.
        return new ScreenPoint(
            (float) ((x(point.getLongitude()) - x(target.getLongitude())) * s + view.width() / 2.0),
            (float) ((y(point.getLatitude()) - y(target.getLatitude())) * s + view.height() / 2.0));
    }

    public Point screenToWorld(ScreenPoint screenPoint) {
        Point target = view.getMap().getCameraPosition().getTarget();
        double s = scale();
        double wx = x(target.getLongitude()) + (screenPoint.getX() - view.width() / 2.0) / s;
        double wy = y(target.getLatitude()) + (screenPoint.getY() - view.height() / 2.0) / s;
        if (wy < 0 || wy > 1) return null;
        return new Point(latitude(wy), wx * 360 - 180);
    }

    /** A longitude's share of the world's width, 0 at -180. */
    public static double x(double longitude) { return (longitude + 180) / 360; }

    /** A latitude's share of the world's height, 0 at the top. */
    public static double y(double latitude) {
        double sin = Math.sin(Math.toRadians(Math.max(-85.0511, Math.min(85.0511, latitude))));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    public static double latitude(double y) {
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y))));
    }
}
