// Stands in for Yandex MapKit, which no registry serves: it keeps what the app gives it and draws nothing.
package com.yandex.mapkit;

public class ScreenPoint {
    private final float x;
    private final float y;

    public ScreenPoint(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float getX() { return x; }

    public float getY() { return y; }
}
