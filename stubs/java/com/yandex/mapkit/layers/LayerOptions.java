// Stands in for Yandex MapKit, which no registry serves: it keeps what the app gives it and draws nothing.
package com.yandex.mapkit.layers;

public class LayerOptions {
    private boolean cacheable;

    public LayerOptions setCacheable(boolean cacheable) {
        this.cacheable = cacheable;
        return this;
    }

    public boolean getCacheable() { return cacheable; }
}
