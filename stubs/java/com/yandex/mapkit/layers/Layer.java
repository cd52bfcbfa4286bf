// Stands in for Yandex MapKit, which no registry serves: it keeps what the app gives it and draws nothing.
package com.yandex.mapkit.layers;

import com.yandex.mapkit.tiles.UrlProvider;
import java.util.List;

/** A tile layer of a map; removing it takes it off the map's layer list. */
public class Layer {
    private final String id;
    private final String contentType;
    private final UrlProvider urlProvider;
    private final List<Layer> layers;
    private boolean valid = true;
    private int invalidations;

    public Layer(String id, String contentType, UrlProvider urlProvider, List<Layer> layers) {
        this.id = id;
        this.contentType = contentType;
        this.urlProvider = urlProvider;
        this.layers = layers;
    }

    public boolean isValid() { return valid; }

    /**
     * Empty here; in MapKit, clear drops the layer's cached tiles.
     */
    public void clear() {}

    public void remove() {
        valid = false;
        layers.remove(this);
    }

    /**
     * Ignores the version and only counts calls, whereas MapKit reloads the tiles.
     */
    public void invalidate(String version) { invalidations++; }

    public String getId() { return id; }

    public String getContentType() { return contentType; }

    public UrlProvider getUrlProvider() { return urlProvider; }

    public int getInvalidations() { return invalidations; }
}
