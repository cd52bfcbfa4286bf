// Stands in for Yandex MapKit, which no registry serves: it keeps what the app gives it and draws nothing.
package com.yandex.mapkit.map;

import com.yandex.mapkit.geometry.Point;
import com.yandex.runtime.image.ImageProvider;

public class PlacemarkMapObject extends MapObject {
    private Point geometry;
    private ImageProvider icon;
    private IconStyle iconStyle;
    /**
     * Visibility is only on placemarks here; MapKit gives every map object setVisible.
     */
    private boolean visible = true;

    PlacemarkMapObject(Point geometry) { this.geometry = geometry; }

    public Point getGeometry() { return geometry; }

    public void setGeometry(Point geometry) { this.geometry = geometry; }

    public void setIcon(ImageProvider icon) { this.icon = icon; }

    public ImageProvider getIcon() { return icon; }

    public void setIconStyle(IconStyle iconStyle) { this.iconStyle = iconStyle; }

    public IconStyle getIconStyle() { return iconStyle; }

    public void setVisible(boolean visible) { this.visible = visible; }

    public boolean isVisible() { return visible; }
}
