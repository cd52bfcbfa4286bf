// Stands in for Yandex MapKit, which no registry serves: it keeps what the app gives it and draws nothing.
package com.yandex.mapkit.map;

import android.graphics.PointF;

public class IconStyle {
    private PointF anchor;
    private Boolean flat;

    public IconStyle setAnchor(PointF anchor) {
        this.anchor = anchor;
        return this;
    }

    public IconStyle setFlat(Boolean flat) {
        this.flat = flat;
        return this;
    }

    public PointF getAnchor() { return anchor; }

    public Boolean getFlat() { return flat; }
}
