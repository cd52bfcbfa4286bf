// Stands in for Yandex MapKit, which no registry serves: it keeps what the app gives it and draws nothing.
package com.yandex.mapkit.map;

import com.yandex.mapkit.geometry.Point;
import com.yandex.mapkit.geometry.Polyline;
import java.util.ArrayList;
import java.util.List;

/** The objects on a map, in the order they were added. */
public class MapObjectCollection {
    /**
     * A plain list; unlike MapKit's, this collection is not itself a map object.
     */
    private final List<MapObject> objects = new ArrayList<>();

    public PlacemarkMapObject addPlacemark(Point point) {
        PlacemarkMapObject placemark = new PlacemarkMapObject(point);
        objects.add(placemark);
        return placemark;
    }

    public PolylineMapObject addPolyline(Polyline polyline) {
        PolylineMapObject line = new PolylineMapObject(polyline);
        objects.add(line);
        return line;
    }

    public void remove(MapObject mapObject) {
        if (!objects.remove(mapObject)) throw new IllegalArgumentException("not on this map");
    }

    public void clear() { objects.clear(); }

    public List<MapObject> getObjects() { return new ArrayList<>(objects); }
}
