// Stands in for Yandex MapKit, which no registry serves: it keeps what the app gives it and draws nothing.
package com.yandex.mapkit.map;

import com.yandex.mapkit.geometry.Polyline;

public class PolylineMapObject extends MapObject {
    private Polyline geometry;
    private int strokeColor;
    private float strokeWidth;
    private int outlineColor;
    private float outlineWidth;
    private boolean geodesic;

    PolylineMapObject(Polyline geometry) { this.geometry = geometry; }

    public Polyline getGeometry() { return geometry; }

    public void setGeometry(Polyline geometry) { this.geometry = geometry; }

    public int getStrokeColor() { return strokeColor; }

    public void setStrokeColor(int strokeColor) { this.strokeColor = strokeColor; }

    public float getStrokeWidth() { return strokeWidth; }

    public void setStrokeWidth(float strokeWidth) { this.strokeWidth = strokeWidth; }

    public int getOutlineColor() { return outlineColor; }

    public void setOutlineColor(int outlineColor) { this.outlineColor = outlineColor; }

    public float getOutlineWidth() { return outlineWidth; }

    public void setOutlineWidth(float outlineWidth) { this.outlineWidth = outlineWidth; }

    public boolean isGeodesic() { return geodesic; }

    public void setGeodesic(boolean geodesic) { this.geodesic = geodesic; }
}
